package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.InputEvent;
import android.view.View;

/**
 * Stand-in for the Unity engine's player, which is not rebuilt here: a plain view that the
 * activity shows. Each call it gets is logged under TAG_PLAYER, and each message the game hands
 * to Unity is logged under TAG as "object.method: text".
 */
public class UnityPlayer extends View
{
	public static final String TAG = "Unity";
	public static final String TAG_PLAYER = "UnityPlayer";

	public UnityPlayer( Context context )
	{
		super( context );
		setFocusable( true );
		setFocusableInTouchMode( true );
	}

	public static void UnitySendMessage( String strObject, String strMethod, String strText )
	{
		Log.i( TAG, strObject + "." + strMethod + ": " + strText );
	}

	public Bundle getSettings()
	{
		return new Bundle();
	}

	public void pause()
	{
		Log.i( TAG_PLAYER, "pause" );
	}

	public void resume()
	{
		Log.i( TAG_PLAYER, "resume" );
	}

	public void quit()
	{
		Log.i( TAG_PLAYER, "quit" );
	}

	public void configurationChanged( Configuration config )
	{
		Log.i( TAG_PLAYER, "configurationChanged " + config.orientation );
	}

	public void windowFocusChanged( boolean bFocus )
	{
		Log.i( TAG_PLAYER, "windowFocusChanged " + bFocus );
	}

	public boolean injectEvent( InputEvent event )
	{
		Log.i( TAG_PLAYER, "injectEvent " + event.getClass().getSimpleName() );
		return true;
	}
}
