package co.brivonix.sdk.ui;

import android.view.View;

/**
 * Submits directly, bypassing the confirm dialog.
 */
class ChallengeClickListener implements View.OnClickListener {

    final UpdateProfileFragment fragment;

    ChallengeClickListener(UpdateProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitProfile();
    }
}
