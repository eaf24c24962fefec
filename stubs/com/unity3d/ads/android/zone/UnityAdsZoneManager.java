/* Stand-in for Unity Ads' zone manager: the zones the app selected, and the current one. */
package com.unity3d.ads.android.zone;

import java.util.HashMap;

public class UnityAdsZoneManager {
	private final HashMap<String, UnityAdsZone> zones = new HashMap<String, UnityAdsZone>();
	private UnityAdsZone current;

	public UnityAdsZone getZone(String zoneId) {
		return zones.get(zoneId);
	}

	public UnityAdsZone getCurrentZone() {
		return current;
	}

	public void setCurrentZone(String zoneId) {
		if (!zones.containsKey(zoneId)) zones.put(zoneId, new UnityAdsZone(zoneId));
		current = zones.get(zoneId);
	}
}
