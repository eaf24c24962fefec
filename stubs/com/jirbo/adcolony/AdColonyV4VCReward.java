/* Stand-in for AdColony's reward: whether the video was played to its reward. */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
	private final boolean success;

	AdColonyV4VCReward(boolean success) {
		this.success = success;
	}

	public boolean success() {
		return success;
	}
}
