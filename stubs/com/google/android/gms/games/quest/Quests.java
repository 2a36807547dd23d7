package com.google.android.gms.games.quest;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the sign-in stand-in: keeps the milestones the game claims. No quest completes on its
 * own here, so a registered listener is not called.
 */
public class Quests
{
	public static final int[] SELECT_ALL_QUESTS = { 1, 2, 3, 4, 5, 6, 7 };

	// Each claim as "questId/milestoneId".
	public final List<String> claimed = new ArrayList<String>();

	public Intent getQuestsIntent( GoogleApiClient client, int[] selectors )
	{
		return new Intent( "com.google.android.gms.games.SHOW_QUESTS" );
	}

	public void claim( GoogleApiClient client, String strQuestID, String strMilestoneID )
	{
		claimed.add( strQuestID + "/" + strMilestoneID );
	}

	public void registerQuestUpdateListener( GoogleApiClient client, QuestUpdateListener listener )
	{
	}
}
