/* Stand-in for Unity Ads' fetched campaign data: holds the zone manager once a fetch completed. */
package com.unity3d.ads.android.webapp;

import com.unity3d.ads.android.zone.UnityAdsZoneManager;

public class UnityAdsWebData {
	private static UnityAdsZoneManager zoneManager;

	public static void startZones() {
		if (zoneManager == null) zoneManager = new UnityAdsZoneManager();
	}

	/** null until a fetch completed. */
	public static UnityAdsZoneManager getZoneManager() {
		return zoneManager;
	}
}
