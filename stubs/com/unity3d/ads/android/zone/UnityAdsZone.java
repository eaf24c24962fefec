/* Stand-in for a Unity Ads zone. */
package com.unity3d.ads.android.zone;

public class UnityAdsZone {
	private final String zoneId;

	public UnityAdsZone(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneId() {
		return zoneId;
	}
}
