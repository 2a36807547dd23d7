package com.google.android.gms.games.achievement;

/**
 * Part of the sign-in stand-in: one achievement, with the library's documented state values.
 */
public class Achievement
{
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	String strID;
	int nState = STATE_REVEALED;
	int nSteps = 0;

	Achievement( String strID )
	{
		this.strID = strID;
	}

	public String getAchievementId() { return strID; }
	public int getState() { return nState; }
}
