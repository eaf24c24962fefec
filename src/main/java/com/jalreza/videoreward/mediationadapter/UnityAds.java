/*
 * Adapter for the Unity Ads SDK. init stores the game ID and a zone per spot from the configs.
 * fetch checks the manifest and calls load, which requires the stored zone and game ID to match
 * this adapter's own parameters. The SDK is initialized once; later loads re-attach the activity
 * and listener and treat the fetch as complete. The listener turns SDK events into adapter
 * callbacks, and show selects the zone and passes the user ID as "sid".
 */
package com.jalreza.videoreward.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Log;
import com.jalreza.videoreward.AdstirVideoRewardConfig;
import com.jalreza.videoreward.AdstirVideoRewardParam;
import com.jalreza.videoreward.AdstirVideoRewardResult;
import com.jalreza.videoreward.AdstirVideoRewardSpot;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.webapp.UnityAdsWebData;
import com.unity3d.ads.android.zone.UnityAdsZoneManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * UnityAdsアダプタークラス
 *
 *
 */
public class UnityAds extends AdapterBase {
	/** アダプターの名前 */
	private static final String NAME = "UnityAds";

	/**
	 * Zone for the current spot, set in load and read by the listener and show.
	 */
	private String zoneId;

	/** ゲームID */
	private static String gameId;

	/** スポットID、ゾーンIDペア */
	@SuppressLint("UseSparseArrays")
	public static HashMap<Integer, String> zoneIds = new HashMap<Integer, String>();

	private int spot_no;

	/**
	 * Static, so SDK init runs once per process; later loads take the changeActivity path.
	 */
	private static boolean initialized = false;

	private AdstirVideoRewardResult result;

	public static void init(final Activity activity,
			ArrayList<AdstirVideoRewardConfig> configs, final String mediaUserId) {
		UnityAds.mediaUserId = mediaUserId;

		// Each matching spot overwrites gameId, so the last spot's gameID wins, while zoneIds
		// entries build up across calls.
		try {
			// 情報収集
			synchronized (zoneIds) {
				// 一式
				for (AdstirVideoRewardConfig config : configs) {
					// 条件分岐
					if (config.getClassName().equals(NAME)) {

						// 割り当て一式
						for (AdstirVideoRewardSpot spot : config.getSpots()) {
							// スポット
							int spot_no = spot.getSpot();

							// パラメータ一式
							AdstirVideoRewardParam param = spot.getParam();
							// gameIDを取得
							gameId = param.getParameter("gameID");
							// ゾーンID
							zoneIds.put(spot_no, param.getParameter("zoneID"));
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * Per-instance listener, so callbacks reach this adapter's spot_no and zoneId.
	 */
	IUnityAdsListener listener = new IUnityAdsListener() {
		public void onShow() {
			Log.d("onShow");
		}

		public void onVideoStarted() {
			Log.d("onVideoStarted");
			UnityAds.this.onStart();
		}

		public void onVideoCompleted(String itemKey, boolean skipped) {
			Log.d("onVideoCompleted skipped:" + skipped);
			if (skipped == false) {

				// The reward or cancel callback comes before onFinished.
				UnityAds.this.onReward();
			} else {
				UnityAds.this.onRewardCanceled();
			}

			result = new AdstirVideoRewardResult();
			result.setStatus(skipped ? AdstirVideoRewardResult.Status.SKIPPED : AdstirVideoRewardResult.Status.SHOWN);
			UnityAds.this.onFinished(result);
		}

		public void onHide() {
			Log.d("onHide");

			UnityAds.this.onClose();
		}

		@Override
		public void onFetchCompleted() {
			if (zoneId == null) {
				onFailed(spot_no);
				return;
			}
			// Selects the zone before the availability check, which relies on the selected zone.
			com.unity3d.ads.android.UnityAds.setZone(zoneId);

			// ロード可否
			if (canShowZone(zoneId)) {
				Log.d("onFetchCompleted");
				onLoad(spot_no);
			} else {
				Log.d("onFetchCompleted::But error.");
				onFailed(spot_no);
			}
		}

		public void onFetchFailed() {
			Log.d("onFetchFailed");
			onFailed(spot_no);
		}
	};

	@Override
	public void fetch(int spot_no) {
		Log.d("UnityAds fetch " + spot_no);
		this.spot_no = spot_no;

		Context context = activity.getApplicationContext();
		if (AndroidManifest
				.hasActivities(
						context,
						"com.unity3d.ads.android.view.UnityAdsFullscreenActivity") == false) {
			Log.e("There has no definition of the UnityAds's activitiy in AndroidManifest.xml. Please check the manual.");
			onFailed(spot_no);
			return;
		}

		load();
	}

	private void load() {
		Log.d("gameId = " + gameId);

		// The locals below shadow the fields, so this.zoneId is the map value and zoneId is the
		// parameter.
		zoneId = zoneIds.get(spot_no);

		String zoneId = (String) getParameters().get("zoneID");
		String gameId = (String) getParameters().get("gameID");

		// Fails unless both pairs match. Map zone "z1" with parameter "z2" fails.
		if (this.zoneId == null || zoneId == null
				|| !this.zoneId.equals(zoneId) || UnityAds.gameId == null
				|| gameId == null || !UnityAds.gameId.equals(gameId)) {
			onFailed(spot_no);
			return;
		}

		// 実行
		try {
			// 未初期化の場合
			if (!initialized) {
				com.unity3d.ads.android.UnityAds.init(activity, gameId,
						listener);
				// Set right after init is called; the fetch result comes later through the
				// listener.
				initialized = true;
			} else {
				// アクティビティは毎回必須
				com.unity3d.ads.android.UnityAds.changeActivity(activity);
				// Re-attached on every later load, and then onFetchCompleted is called directly,
				// with no new fetch.
				com.unity3d.ads.android.UnityAds.setListener(listener);

				// ロード完了として扱う
				listener.onFetchCompleted();
			}
		} catch (Exception e) {
			Log.e(e);
			onFailed(spot_no);
		}
	}

	@Override
	public void show(int spot_no) {
		try {
			// When the zone is unknown or not ready, show returns without a callback.
			if (zoneId != null && canShowZone(zoneId)) {
				HashMap<String, Object> properties = new HashMap<String, Object>();
				if (mediaUserId != null) {
					properties.put("sid", mediaUserId);
				}

				try {
					com.unity3d.ads.android.UnityAds.setZone(zoneId);
				} catch (IllegalStateException e) {
					Log.d(e);
				}

				com.unity3d.ads.android.UnityAds.show(properties);
			}
		} catch (Exception e) {
			Log.e(e);
		}
	}

	public static boolean canShowZone(String zone) {
		boolean result = false;
		// A null or empty zone falls back to the general canShow. Otherwise the zone manager must
		// know the zone first.
		if (zone == null || zone.length() <= 0) {
			result = com.unity3d.ads.android.UnityAds.canShow();
		} else {
			UnityAdsZoneManager zoneManager = UnityAdsWebData.getZoneManager();
			if (zoneManager != null
					&& zoneManager.getZone(zone) != null) {
				result = com.unity3d.ads.android.UnityAds.canShow();
			}
		}

		return result;
	}

	@Override
	public void resume(Activity activity) {
		// Re-attaches the SDK to the resumed activity.
		com.unity3d.ads.android.UnityAds.changeActivity(activity);
	}

	@Override
	public void destroy() {
	}

	@Override
	public void pause() {
	}
}
