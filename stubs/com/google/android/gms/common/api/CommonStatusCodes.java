package com.google.android.gms.common.api;

/**
 * Part of the sign-in stand-in: the status codes, with the library's documented values.
 */
public class CommonStatusCodes
{
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;
}
