package co.brivonix.sdk.ui;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.net.ResigninHelper;

import org.json.JSONObject;

/**
 * Handles the played-ads post. On success only the duration is updated from restored_at_unixtime,
 * and a null success body throws.
 */
class PlayedAdsResultCallback implements APIClient.JsonResponseCallback {
	PlayedAdsResultCallback(PlayedAdsListener owner) {
		this.owner = owner;
	}

	final PlayedAdsListener owner;

	@Override
	public void onResult(int statusType, int responseCode, JSONObject response, Exception e) {
		switch (statusType) {
			case 6: // success
				long sec = response.optLong("restored_at_unixtime");
				SdkManager.getInstance().setDuration(sec);
				break;
			case 1:
			case 4:
				owner.fragment.showErrorWithoutCode(response, e);
				break;
			case 2:
				// Status 2 triggers one re-sign-in; its callback never posts again.
				ResigninHelper.resignin(owner.fragment.getContext(), new PlayedAdsRetryCallback(this));
				break;
			case 3:
				owner.fragment.loadMaintenanceMessage();
				break;
			case 5:
				owner.fragment.showErrorWithoutCode(response, e);
				break;
			default:
				Trace.setEnabled(false);
		}
	}
}
