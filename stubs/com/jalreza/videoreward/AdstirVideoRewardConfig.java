/* Stand-in for the mediation host's config: an adapter class name and its spots. */
package com.jalreza.videoreward;

import java.util.ArrayList;

public class AdstirVideoRewardConfig {
	private final String className;
	private final ArrayList<AdstirVideoRewardSpot> spots;

	public AdstirVideoRewardConfig(String className, ArrayList<AdstirVideoRewardSpot> spots) {
		this.className = className;
		this.spots = spots;
	}

	public String getClassName() {
		return className;
	}

	public ArrayList<AdstirVideoRewardSpot> getSpots() {
		return spots;
	}
}
