package com.google.android.gms.common.api;

/**
 * Part of the sign-in stand-in: the status of a finished call.
 */
public class Status
{
	int nStatusCode;

	public Status( int nStatusCode )
	{
		this.nStatusCode = nStatusCode;
	}

	public int getStatusCode() { return nStatusCode; }
	public String toString() { return "Status{statusCode=" + nStatusCode + "}"; }
}
