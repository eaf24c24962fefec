/* Stand-in for the maio SDK entry: a media serves one zone, named after the media id, available once init is done; a show plays at once to the end. Callbacks are posted to the main thread. */
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class MaioAds {
	/** Length of the stand-in's video, in seconds. */
	static final int DURATION = 15;

	private static final HashMap<String, Boolean> canShow = new HashMap<String, Boolean>();
	private static Activity activity;
	private static MaioAdsListener listener;

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void init(Activity activity, final String mediaId, MaioAdsListener listener) {
		MaioAds.activity = activity;
		MaioAds.listener = listener;
		post(() -> {
			canShow.put(mediaId, true);
			MaioAds.listener.onInitialized();
			MaioAds.listener.didChangeCanShow(mediaId, true);
		});
	}

	public static boolean canShow(String zoneId) {
		return Boolean.TRUE.equals(canShow.get(zoneId));
	}

	public static void show(final String zoneId) {
		post(() -> {
			if (!canShow(zoneId)) {
				listener.onFailed(FailNotificationReason.AD_STOCK_OUT, zoneId);
				return;
			}
			listener.onOpenAd(zoneId);
			listener.onStartedAd(zoneId);
			listener.onFinishedAd(DURATION, false, DURATION, zoneId);
			listener.onCloseAd(zoneId);
		});
	}
}
