package com.google.android.gms.games.quest;

/**
 * Part of the sign-in stand-in: a quest and its current milestone.
 */
public class Quest
{
	public static class Milestone
	{
		String strID;
		byte[] reward;

		public Milestone( String strID, byte[] reward )
		{
			this.strID = strID;
			this.reward = reward;
		}

		public String getMilestoneId() { return strID; }
		public byte[] getCompletionRewardData() { return reward; }
	}

	String strID;
	Milestone mMilestone;

	/**
	 * In Play Games, Quest is an interface, not a class.
	 */
	public Quest( String strID, Milestone milestone )
	{
		this.strID = strID;
		mMilestone = milestone;
	}

	public String getQuestId() { return strID; }
	public Milestone getCurrentMilestone() { return mMilestone; }
}
