/*
 * Handles the server's reply to a challenge request. A success stores the returned token and
 * restore time in SdkManager, checks recording support when the competition needs it, then hands
 * the competition JSON to the game's listener and closes the activity; other statuses show an
 * error or maintenance message or start a re-sign-in answered by ChallengeRetryCallback.
 */
package co.brivonix.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;

import co.brivonix.sdk.Rankers;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.log.SdkLog;
import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.TickScheduler;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.net.ResigninHelper;
import co.brivonix.sdk.recording.LobiRecorder;

import org.json.JSONObject;

class ChallengeResultCallback implements APIClient.JsonResponseCallback {
	ChallengeResultCallback(ChallengeClickListener presenter) {
		this.presenter = presenter;
	}

	final ChallengeClickListener presenter;
	@Override
	public void onResult(int statusType, int responseCode, @Nullable JSONObject response, @Nullable Exception e) {
		// On any non-success the owner is registered with the tick scheduler again, while a
		// success leaves it off; either way the owner is then told the request finished.
		if (statusType != APIClient.RESPONSE_TYPE_SUCESS_RESPONSE)
			TickScheduler.getInstance().addListener(presenter.owner);
		presenter.owner.onResult(true);

		switch (statusType) {
			case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE: // success
				// optLong yields 0 when the key is absent, so such a reply stores a restore time
				// of 0.
				long sec = response.optLong("restored_at_unixtime");
				String token = response.optString("sdk_challenge_token");
				SdkManager.getInstance().setPayload(token);
				SdkManager.getInstance().setRestoredAt(sec);

				// check recording support
				if(SdkManager.getInstance().getCompetition().getRequireRec()) {
					// An unsupported device stops here: the dialog is shown and the break skips
					// onStartGame and leaves the activity open.
					if(!LobiRecorder.isRecSupported()) {
						SdkLog.debug(ChallengeFragment.TAG, "this competition require rec. but this device not supported.");
						Bundle args = new Bundle();
						args.putString("EXTRA_MESSAGE_STRING", "この端末はプレイ録画に対応していないため大会に参加できません。");
						DialogFragment dialog = new ChallengeFragment.MessageDialogFragment();
						dialog.setArguments(args);
						dialog.show(presenter.owner.getActivity().getSupportFragmentManager(),
								ChallengeFragment.MessageDialogFragment.class.getSimpleName());
						break;
					}

					LobiRecorder.toggleRecording();
				}

				// go to client's activity
				JSONObject startJson = SdkManager.getInstance().getCompetition().toJson(
						SdkManager.getInstance().getMyRankItem(),
						SdkManager.getInstance().getRankItems()
				);
				// The JSON combines the competition with the player's own rank item and the full
				// ranking list as SdkManager holds them right now.
				Rankers.getInstance().getListener().onStartGame(startJson);
				Activity activity = presenter.owner.getActivity();
				if (activity != null)
					activity.finish();
				break;
			case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
			case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
				presenter.owner.showErrorWithoutCode(response, e);
				break;
			case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
				ResigninHelper.resignin(presenter.owner.getContext(), new ChallengeRetryCallback(this));
				break;
			case APIClient.RESPONSE_TYPE_MAINTENANCE:
				presenter.owner.loadMaintenanceMessage();
				break;
			case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
				// Only an error object whose code is 101 counts as maintenance; a missing error
				// object or another code, e.g. 400, gets the plain error display.
				boolean isSdkMaintenance = (response.optJSONObject("error") != null) &&
						(response.optJSONObject("error").optInt("code") == 101);
				if (isSdkMaintenance)
					presenter.owner.loadMaintenanceMessage();
				else
					presenter.owner.showErrorWithoutCode(response, e);
				break;
			default:
				Trace.assertTrue(false);
				break;
		}
	}
}
