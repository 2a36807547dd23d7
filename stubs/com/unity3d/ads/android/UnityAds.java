package com.unity3d.ads.android;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads service, which is not rebuilt here: no ad network is reached. After
 * init it can show, and show() plays the video to its end at once through the listener.
 */
public class UnityAds
{
	private static IUnityAdsListener mListener = null;
	private static String strZoneID = null;

	public static void init( Activity activity, String strGameID, IUnityAdsListener listener )
	{
		mListener = listener;
	}

	public static void changeActivity( Activity activity )
	{
	}

	public static boolean canShow()
	{
		return mListener != null;
	}

	public static boolean canShowAds()
	{
		return mListener != null;
	}

	public static boolean setZone( String strZone )
	{
		strZoneID = strZone;
		return true;
	}

	public static boolean show()
	{
		if ( mListener == null ) return false;
		mListener.onShow();
		mListener.onVideoStarted();
		mListener.onVideoCompleted( strZoneID, false );
		mListener.onHide();
		return true;
	}
}
