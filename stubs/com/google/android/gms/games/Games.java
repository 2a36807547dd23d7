package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.quest.Quests;

import java.util.HashMap;
import java.util.Map;

/**
 * Part of the sign-in stand-in (Google Play Games is not rebuilt here): what the game reports is
 * kept in memory for as long as the process runs.
 */
public final class Games
{
	public static final Object API = "Games.API";
	public static final Object SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static final GamesMetadata GamesMetadata = new GamesMetadata();
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Quests Quests = new Quests();

	public static void signOut( GoogleApiClient client )
	{
		client.disconnect();
	}

	public static class GamesMetadata
	{
		// The game's achievements are the ones it has reported.
		public Game getCurrentGame( GoogleApiClient client )
		{
			return new Game( Achievements.count() );
		}
	}

	public static class Leaderboards
	{
		// The best score submitted, by leaderboard.
		public final Map<String, Long> scores = new HashMap<String, Long>();

		public void submitScore( GoogleApiClient client, String strLeaderboardID, long nScore )
		{
			Long nBest = scores.get( strLeaderboardID );
			if ( nBest == null || nBest < nScore )
				scores.put( strLeaderboardID, nScore );
		}

		public Intent getLeaderboardIntent( GoogleApiClient client, String strLeaderboardID )
		{
			return new Intent( "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES" ).putExtra( "leaderboardId", strLeaderboardID );
		}
	}
}
