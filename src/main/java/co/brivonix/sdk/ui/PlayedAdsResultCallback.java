/*
 * Handles the reply to the played-ads post sent by PlayedAdsListener, reaching the fragment
 * through that listener. Client, server and error responses show an error without a code,
 * maintenance shows the maintenance message, and an invalid token starts a re-sign-in whose reply
 * goes to PlayedAdsRetryCallback.
 */
package co.brivonix.sdk.ui;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.net.ResigninHelper;

import org.json.JSONObject;

/**
 * Handles the played-ads post. On success only the restore time is updated from
 * restored_at_unixtime, and a null success body throws.
 */
class PlayedAdsResultCallback implements APIClient.JsonResponseCallback {
	PlayedAdsResultCallback(PlayedAdsListener owner) {
		this.owner = owner;
	}

	final PlayedAdsListener owner;

	@Override
	public void onResult(int statusType, int responseCode, JSONObject response, Exception e) {
		switch (statusType) {
			case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE: // success
				// A missing restored_at_unixtime key yields 0 from optLong, and that 0 is stored.
				long sec = response.optLong("restored_at_unixtime");
				SdkManager.getInstance().setRestoredAt(sec);
				break;
			case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
			case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
				owner.fragment.showErrorWithoutCode(response, e);
				break;
			case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
				ResigninHelper.resignin(owner.fragment.getContext(), new PlayedAdsRetryCallback(this));
				break;
			case APIClient.RESPONSE_TYPE_MAINTENANCE:
				owner.fragment.loadMaintenanceMessage();
				break;
			case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
				owner.fragment.showErrorWithoutCode(response, e);
				break;
			default:
				// Any status type not listed, including unknown, trips the assertion.
				Trace.assertTrue(false);
		}
	}
}
