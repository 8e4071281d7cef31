/*
 * Stand-in for the Play Games v2 API (not served by any registry here): hands out the clients,
 * which share one in-memory player.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames
{
	private PlayGames()
	{
	}

	public static GamesSignInClient getGamesSignInClient(Activity activity)
	{
		return new GamesSignInClient();
	}

	public static AchievementsClient getAchievementsClient(Activity activity)
	{
		return new AchievementsClient();
	}

	public static SnapshotsClient getSnapshotsClient(Activity activity)
	{
		return new SnapshotsClient();
	}
}
