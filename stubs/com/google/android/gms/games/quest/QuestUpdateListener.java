package com.google.android.gms.games.quest;

/**
 * Part of the sign-in stand-in: told when a quest is completed.
 */
public interface QuestUpdateListener
{
	public void onQuestCompleted( Quest quest );
}
