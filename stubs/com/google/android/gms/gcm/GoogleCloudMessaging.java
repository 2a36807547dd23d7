package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Small replacement for the GCM client, which no registry serves: it reads the type of a pushed
 * message from its intent.
 */
public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	public static GoogleCloudMessaging getInstance( Context context )
	{
		return new GoogleCloudMessaging();
	}

	// A plain message carries no "message_type" extra.
	public String getMessageType( Intent intent )
	{
		String strType = intent.getStringExtra( "message_type" );
		return ( strType == null ) ? MESSAGE_TYPE_MESSAGE : strType;
	}
}
