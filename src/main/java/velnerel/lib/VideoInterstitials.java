/*
 * Rotates video ads through a persisted serial counter, with only the Unity Ads slot wired to a
 * network. The counter lives in SharedPreferences, so the rotation carries on across launches.
 * show plays the slot the counter points at and always advances it, and isAvailable advances past
 * unavailable slots up to MAX_ADS times. Subclasses get each finished video through onCompleted,
 * which is true unless the video was skipped.
 */
package velnerel.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public abstract class VideoInterstitials {

	private Context mContext;

	/**
	 * Slot numbers are the counter modulo MAX_ADS; for example, serial 5 gives 5 % 4 = 1, the
	 * Unity Ads slot.
	 */
	static final int typeVungle = 0; static final int typeUnityAd = 1;
	static final int typeAdColony = 2; static final int typeChartBoost = 3;
	static final int MAX_ADS = 4;
	
	public boolean bResetCoolTime = true;
	private boolean bUnityAds = false;
	private String strUnityZoneID;

	public VideoInterstitials(Context context) {
		mContext = context;
	}

	public void show(boolean bResetCoolTime) {
		this.bResetCoolTime = bResetCoolTime;
		switch (getSequence() % MAX_ADS) {
		case typeUnityAd:
			showUnityAds();
			break;
		}

		nextSequence();
	}

	/**
	 * Leaves the counter on the first available slot so that a following show plays it; if none is
	 * available, four advances bring it back to the same slot modulo four.
	 */
	public boolean isAvailable() {
		for (int i = 0; i < MAX_ADS; i++) {
			if (isAvailable(getSequence() % MAX_ADS)) {
				return true;
			}

			nextSequence();
		}

		return false;
	}

	private boolean isAvailable(final int type) {
		boolean bAvail = false;
		switch (type) {
		case typeUnityAd:
			bAvail = (bUnityAds && UnityAds.canShow() && UnityAds.canShowAds());
			break;
		}

		return bAvail;
	}

	private int getSequence() {
		SharedPreferences info = mContext.getSharedPreferences(mContext.getPackageName() + ".vi.serial", Context.MODE_PRIVATE);
		return info.getInt("serial", 0);
	}

	private void nextSequence() {
		SharedPreferences info = mContext.getSharedPreferences(mContext.getPackageName() + ".vi.serial", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = info.edit();
		edit.putInt("serial", info.getInt("serial", 0) + 1);
		edit.commit();
	}

	public void onPause() {
	}

	public void onResume() {
		if (bUnityAds)
			UnityAds.changeActivity((Activity) mContext);
	}

	public void onDestroy() {
	}

	public abstract void onCompleted(boolean isComplete);

	/**
	 * Must be called before the Unity Ads slot can report availability, since bUnityAds starts
	 * false.
	 */
	public void initUnityAds(final String strUnityAdsID, final String strZoneID) {
		bUnityAds = true;
		strUnityZoneID = strZoneID;

		UnityAds.init((Activity) mContext, strUnityAdsID, new IUnityAdsListener() {
			@Override public void onVideoStarted() {}

			@Override
			public void onVideoCompleted(String itemKey, boolean bSkipped) {
				onCompleted(!bSkipped);
			}

			@Override public void onShow() {}
			@Override public void onHide() {}
			@Override public void onFetchFailed() {}
			@Override public void onFetchCompleted() {}
		});
		UnityAds.changeActivity((Activity) mContext);
	}

	private void showUnityAds() {
		UnityAds.setZone(strUnityZoneID);
		UnityAds.show();
	}

}
