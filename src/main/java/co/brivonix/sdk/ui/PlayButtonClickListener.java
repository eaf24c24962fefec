/*
 * Handles the play button: a loaded ad is shown and the SdkManager session index is set to 2; with
 * no loaded ad, a message dialog says there is no video to play.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import co.brivonix.sdk.competition.SdkManager;

class PlayButtonClickListener implements View.OnClickListener {
	PlayButtonClickListener(ChallengeFragment fragment) {
		this.fragment = fragment;
	}

	final ChallengeFragment fragment;

	@Override
	public void onClick(View v) {
		if(AdController.getInstance().isAdLoaded()) {
			AdController.getInstance().showAd();
			SdkManager.getInstance().setSessionIndex(2);
		}
		else {
			Bundle args = new Bundle();
			args.putString("EXTRA_MESSAGE_STRING", "再生できる動画がありません。");
			DialogFragment dialog = new ChallengeFragment.MessageDialogFragment();
			dialog.setArguments(args);
			// getActivity is non-null only while the fragment is attached, which a click on its
			// view implies.
			dialog.show(fragment.getActivity().getSupportFragmentManager(),
					ChallengeFragment.MessageDialogFragment.class.getSimpleName());
		}
	}
}
