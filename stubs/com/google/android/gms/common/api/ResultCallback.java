package com.google.android.gms.common.api;

/**
 * Part of the sign-in stand-in: receives the result of a PendingResult.
 */
public interface ResultCallback<R>
{
	public void onResult( R result );
}
