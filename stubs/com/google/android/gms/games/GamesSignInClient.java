/*
 * Stand-in for the Play Games v2 API (not served by any registry here), a sign-in service: the
 * player is not signed in until signIn() runs, which signs them in for the rest of the process.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient
{
	private static boolean sSignedIn = false;

	public Task<AuthenticationResult> isAuthenticated()
	{
		return Tasks.forResult(new AuthenticationResult(sSignedIn));
	}

	public Task<AuthenticationResult> signIn()
	{
		sSignedIn = true;
		return Tasks.forResult(new AuthenticationResult(true));
	}
}
