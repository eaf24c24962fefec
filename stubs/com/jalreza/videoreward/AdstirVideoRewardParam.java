/* Stand-in for the mediation host's spot parameters (name to value). */
package com.jalreza.videoreward;

import java.util.Map;

public class AdstirVideoRewardParam {
	private final Map<String, String> parameters;

	public AdstirVideoRewardParam(Map<String, String> parameters) {
		this.parameters = parameters;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}
}
