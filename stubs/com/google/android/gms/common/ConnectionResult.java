package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

/**
 * Part of the sign-in stand-in (Google Play services are not rebuilt here): why a connection
 * failed, and the intent that may resolve it.
 */
public class ConnectionResult
{
	public static final int SUCCESS = 0;

	int nErrorCode;
	PendingIntent mResolution;

	public ConnectionResult( int nErrorCode, PendingIntent resolution )
	{
		this.nErrorCode = nErrorCode;
		mResolution = resolution;
	}

	public int getErrorCode() { return nErrorCode; }
	public boolean hasResolution() { return mResolution != null; }

	public void startResolutionForResult( Activity activity, int nRequestCode ) throws IntentSender.SendIntentException
	{
		activity.startIntentSenderForResult( mResolution.getIntentSender(), nRequestCode, null, 0, 0, 0 );
	}
}
