/*
 * Handles the reply after the re-sign-in started by PlayedAdsResultCallback, reaching the fragment
 * through two owner links and turning each status into a message.
 */
package co.brivonix.sdk.ui;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

class PlayedAdsRetryCallback implements APIClient.JsonResponseCallback {
	PlayedAdsRetryCallback(PlayedAdsResultCallback owner) {
		this.owner = owner;
	}

	final PlayedAdsResultCallback owner;

	@Override
	public void onResult(int statusType, int responseCode, JSONObject response, Exception e) {
		switch (statusType) {
			case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
				// A second invalid token is shown with code 0 instead of signing in again, which
				// keeps the retry from looping.
				owner.owner.fragment.showError(response, e, 0);
				break;
			case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
			case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
				owner.owner.fragment.showErrorWithoutCode(response, e);
				break;
			case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
				owner.owner.fragment.showErrorWithoutCode(response, e);
				break;
			case APIClient.RESPONSE_TYPE_MAINTENANCE:
				owner.owner.fragment.loadMaintenanceMessage();
				break;
			case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
				owner.owner.fragment.showErrorWithoutCode(response, e);
				break;
			case APIClient.RESPONSE_TYPE_UNKNOWN:
				Trace.assertTrue(false);
				break;
			// Status types not named above end with no message.
			default:
				break;
		}
	}
}
