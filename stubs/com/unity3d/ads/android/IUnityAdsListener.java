package com.unity3d.ads.android;

/**
 * Stand-in for the Unity Ads listener: the callbacks that UnityAds makes while a video plays.
 */
public interface IUnityAdsListener
{
	public void onHide();
	public void onShow();
	public void onVideoStarted();
	public void onVideoCompleted( String itemKey, boolean bSkipped );
	public void onFetchCompleted();
	public void onFetchFailed();
}
