package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Part of the sign-in stand-in (Google+ is not rebuilt here).
 */
public final class Plus
{
	public static final Object API = "Plus.API";
	public static final Object SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static class Account
	{
		// Forgets the signed-in account, which signs the player out.
		public void clearDefaultAccount( GoogleApiClient client )
		{
			client.disconnect();
		}
	}
}
