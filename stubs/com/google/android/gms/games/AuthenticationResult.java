/*
 * Stand-in for the Play Games v2 API (not served by any registry here): the answer of a sign-in
 * check.
 */
package com.google.android.gms.games;

public class AuthenticationResult
{
	private final boolean mAuthenticated;

	AuthenticationResult(boolean authenticated)
	{
		mAuthenticated = authenticated;
	}

	public boolean isAuthenticated()
	{
		return mAuthenticated;
	}
}
