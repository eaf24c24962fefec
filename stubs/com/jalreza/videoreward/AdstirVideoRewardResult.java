/* Stand-in for the mediation host's play result. */
package com.jalreza.videoreward;

public class AdstirVideoRewardResult {
	public enum Status { SHOWN, NOTSHOWN, SKIPPED, NOFILL, CANCELED }

	private Status status;

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}
}
