/*
 * Finishes the host activity when the popup's close area is tapped, which closes the whole screen.
 */
package co.brivonix.sdk.ui;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final ChallengeFragment owner;

    CloseClickListener(ChallengeFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.getActivity().finish();
    }
}
