package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the sign-in stand-in: keeps the unlocks and increments the game reports, and loads
 * them back.
 */
public class Achievements
{
	public static class LoadAchievementsResult
	{
		AchievementBuffer mBuffer;

		LoadAchievementsResult( AchievementBuffer buffer ) { mBuffer = buffer; }

		public AchievementBuffer getAchievements() { return mBuffer; }
	}

	Map<String, Achievement> mReported = new LinkedHashMap<String, Achievement>();

	public int count()
	{
		return mReported.size();
	}

	public PendingResult<LoadAchievementsResult> load( GoogleApiClient client, boolean bForceReload )
	{
		return new PendingResult<LoadAchievementsResult>( new LoadAchievementsResult( new AchievementBuffer( mReported.values() ) ) );
	}

	public void unlock( GoogleApiClient client, String strID )
	{
		get( strID ).nState = Achievement.STATE_UNLOCKED;
	}

	/**
	 * Steps only add up here; unlike Play Games, where an incremental achievement unlocks on
	 * reaching its total, this stub never unlocks from increments.
	 */
	public void increment( GoogleApiClient client, String strID, int nSteps )
	{
		get( strID ).nSteps += nSteps;
	}

	public Intent getAchievementsIntent( GoogleApiClient client )
	{
		return new Intent( "com.google.android.gms.games.VIEW_ACHIEVEMENTS" );
	}

	Achievement get( String strID )
	{
		if ( !mReported.containsKey( strID ) )
			mReported.put( strID, new Achievement( strID ) );
		return mReported.get( strID );
	}
}
