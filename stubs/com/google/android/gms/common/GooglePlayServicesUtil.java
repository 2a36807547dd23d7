package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Part of the sign-in stand-in: the services are always there, and there is no error dialog.
 */
public class GooglePlayServicesUtil
{
	public static int isGooglePlayServicesAvailable( Context context )
	{
		return ConnectionResult.SUCCESS;
	}

	public static Dialog getErrorDialog( int nErrorCode, Activity activity, int nRequestCode )
	{
		return null;
	}
}
