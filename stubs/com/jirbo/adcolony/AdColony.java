/* Stand-in for the AdColony SDK entry: configured zones become available at once; callbacks are posted to the main thread. */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdColony {
	static final Set<String> zones = new HashSet<String>();
	static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
	static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
	static Activity activity;
	static String customId;
	static boolean paused;

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static void setCustomID(String id) {
		customId = id;
	}

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		if (appId == null) throw new AdColonyException("no app id");
		AdColony.activity = activity;
		for (final String zone : zoneIds) {
			zones.add(zone);
			post(() -> {
				for (AdColonyAdAvailabilityListener l : availabilityListeners) l.onAdColonyAdAvailabilityChange(true, zone);
			});
		}
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
		availabilityListeners.add(listener);
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		v4vcListeners.add(listener);
	}

	/**
	 * Only "active" for a configured zone and "invalid" otherwise; the real AdColony also reports
	 * in-between states such as "loading" while ads download.
	 */
	public static String statusForZone(String zone) {
		return zones.contains(zone) ? "active" : "invalid";
	}

	public static void pause() {
		paused = true;
	}

	public static void resume(Activity activity) {
		AdColony.activity = activity;
		paused = false;
	}
}
