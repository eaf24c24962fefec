/* Stand-in for the maio SDK listener. */
package jp.maio.sdk.android;

public interface MaioAdsListener {
	void onInitialized();
	void didChangeCanShow(String zoneEid, boolean newValue);
	void onOpenAd(String zoneEid);
	void onStartedAd(String zoneEid);
	void onFinishedAd(int playtime, boolean skipped, int duration, String zoneEid);
	void onCloseAd(String zoneEid);
	void onClickAd(String zoneEid);
	void onFailed(FailNotificationReason reason, String zoneEid);
}
