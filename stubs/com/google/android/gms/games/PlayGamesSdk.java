/*
 * Stand-in for the Play Games v2 API (not served by any registry here): the SDK's entry point.
 * The stand-in keeps its player and saved games in memory and needs no setup.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk
{
	private PlayGamesSdk()
	{
	}

	public static void initialize(Context context)
	{
	}
}
