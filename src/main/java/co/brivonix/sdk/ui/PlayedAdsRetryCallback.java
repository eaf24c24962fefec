package co.brivonix.sdk.ui;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

/**
 * Retry result after re-sign-in. Every status ends in a message, so the played-ads post is not
 * resent.
 */
class PlayedAdsRetryCallback implements APIClient.JsonResponseCallback {
	PlayedAdsRetryCallback(PlayedAdsResultCallback owner) {
		this.owner = owner;
	}

	final PlayedAdsResultCallback owner;

	@Override
	public void onResult(int statusType, int responseCode, JSONObject response, Exception e) {
		switch (statusType) {
			case 2:
				// Error code 0 is passed because no server code is available at this point.
				owner.owner.fragment.showError(response, e, 0);
				break;
			case 1:
			case 4:
				owner.owner.fragment.showErrorWithoutCode(response, e);
				break;
			case 6:
				owner.owner.fragment.showErrorWithoutCode(response, e);
				break;
			case 3:
				owner.owner.fragment.loadMaintenanceMessage();
				break;
			case 5:
				owner.owner.fragment.showErrorWithoutCode(response, e);
				break;
			case 0:
				Trace.setEnabled(false);
				break;
			default:
				break;
		}
	}
}
