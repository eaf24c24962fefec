/* Stand-in for the maio SDK's failure reasons. */
package jp.maio.sdk.android;

public enum FailNotificationReason {
	/** No video to show in the zone. */
	AD_STOCK_OUT
}
