package com.google.android.gms.games;

/**
 * Part of the sign-in stand-in: the game being played.
 */
public class Game
{
	int nAchievementTotal;

	Game( int nAchievementTotal )
	{
		this.nAchievementTotal = nAchievementTotal;
	}

	public int getAchievementTotalCount() { return nAchievementTotal; }
}
