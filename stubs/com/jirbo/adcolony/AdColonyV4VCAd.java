/* Stand-in for AdColony's rewarded (V4VC) ad: show plays at once to the end, then reports start, reward and finish. */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {
	private final String zoneId;
	private AdColonyAdListener listener;

	public AdColonyV4VCAd(String zoneId) {
		this.zoneId = zoneId;
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public boolean show() {
		final boolean available = "active".equals(AdColony.statusForZone(zoneId));
		AdColony.post(() -> {
			if (available) {
				if (listener != null) listener.onAdColonyAdStarted(this);
				outcome = SHOWN;
				for (AdColonyV4VCListener l : AdColony.v4vcListeners) l.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
			} else {
				outcome = NO_FILL;
			}
			if (listener != null) listener.onAdColonyAdAttemptFinished(this);
		});
		return available;
	}
}
