/*
 * Handles the reply that follows a re-sign-in started by ChallengeResultCallback, turning each
 * status into a message on the same fragment.
 */
package co.brivonix.sdk.ui;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

class ChallengeRetryCallback implements APIClient.JsonResponseCallback {
	ChallengeRetryCallback(ChallengeResultCallback owner) {
		this.owner = owner;
	}

	final ChallengeResultCallback owner;
	@Override
	public void onResult(int statusType, int responseCode, JSONObject response, Exception e) {
		switch (statusType) {
			case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
				// A token still rejected after signing in again is shown with code 0 instead of
				// signing in once more, so the re-sign-in cannot repeat endlessly.
				owner.presenter.owner.showError(response, e, 0);
				break;
			case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
			case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
				owner.presenter.owner.showErrorWithoutCode(response, e);
				break;
			case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
				owner.presenter.owner.showErrorWithoutCode(response, e);
				break;
			case APIClient.RESPONSE_TYPE_MAINTENANCE:
				owner.presenter.owner.loadMaintenanceMessage();
				break;
			case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
				owner.presenter.owner.showErrorWithoutCode(response, e);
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
