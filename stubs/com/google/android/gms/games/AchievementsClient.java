/*
 * Stand-in for the Play Games v2 API (not served by any registry here): keeps the unlocked
 * achievements in memory; the achievements intent carries their ids.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_UNLOCKED_IDS = "unlocked_ids";

	private static final Set<String> sUnlocked = new LinkedHashSet<>();

	public void unlock(String id)
	{
		synchronized (sUnlocked)
		{
			sUnlocked.add(id);
		}
	}

	public Task<Intent> getAchievementsIntent()
	{
		synchronized (sUnlocked)
		{
			return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS)
					.putStringArrayListExtra(EXTRA_UNLOCKED_IDS, new ArrayList<>(sUnlocked)));
		}
	}
}
