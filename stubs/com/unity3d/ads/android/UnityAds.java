/* Stand-in for the Unity Ads SDK entry: init fetches at once, a show plays to the end; callbacks are posted to the main thread. */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.android.webapp.UnityAdsWebData;
import com.unity3d.ads.android.zone.UnityAdsZone;

import java.util.HashMap;

public class UnityAds {
	private static Activity activity;
	private static IUnityAdsListener listener;
	private static boolean showing;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void init(Activity activity, String gameId, IUnityAdsListener listener) {
		UnityAds.activity = activity;
		UnityAds.listener = listener;
		// Completes without network access, failing only on a null game id, unlike the real SDK.
		post(() -> {
			if (gameId == null) {
				UnityAds.listener.onFetchFailed();
			} else {
				UnityAdsWebData.startZones();
				UnityAds.listener.onFetchCompleted();
			}
		});
	}

	public static void changeActivity(Activity activity) {
		UnityAds.activity = activity;
	}

	public static void setListener(IUnityAdsListener listener) {
		UnityAds.listener = listener;
	}

	/** Selects the zone the next show plays in. */
	public static void setZone(String zoneId) {
		if (UnityAdsWebData.getZoneManager() == null) throw new IllegalStateException("not initialized");
		UnityAdsWebData.getZoneManager().setCurrentZone(zoneId);
	}

	public static boolean canShow() {
		return activity != null && UnityAdsWebData.getZoneManager() != null && !showing;
	}

	/**
	 * Ignores options and plays no video, unlike the real SDK, whose viewer may skip.
	 */
	public static boolean show(HashMap<String, Object> options) {
		if (!canShow()) return false;
		final UnityAdsZone zone = UnityAdsWebData.getZoneManager().getCurrentZone();
		showing = true;
		post(() -> {
			listener.onShow();
			listener.onVideoStarted();
			listener.onVideoCompleted(zone.getZoneId(), false);
			showing = false;
			listener.onHide();
		});
		return true;
	}
}
