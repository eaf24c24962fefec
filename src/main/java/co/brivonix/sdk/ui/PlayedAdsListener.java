package co.brivonix.sdk.ui;

import android.util.Pair;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.net.APIClient;

import java.util.ArrayList;
import java.util.List;

class PlayedAdsListener implements AdController.AdListener {
	PlayedAdsListener(ChallengeFragment fragment) {
		this.fragment = fragment;
		// Starts as true, so if no result ever arrives, the life is still claimed when the ad ends.
		adsPlayed = true;
	}

	final ChallengeFragment fragment;
	private boolean adsPlayed;

	@Override
	public void onAdStart() {
	}

	@Override
	public void onAdResult(boolean played) {
		// The last reported value wins if several results arrive.
		adsPlayed = played;
	}

	@Override
	public void onAdEnd() {
		// send played status to api server
		if (adsPlayed) {
			List<Pair<String, String>> params = new ArrayList<>();
			params.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(fragment.getContext())));
			params.add(new Pair<>("competition_id", String.valueOf(SdkManager.getInstance().getCompetition().getId())));
			APIClient.getInstance().postPlayedAds(fragment.getContext(), params, new PlayedAdsResultCallback(this));
		}
	}
}
