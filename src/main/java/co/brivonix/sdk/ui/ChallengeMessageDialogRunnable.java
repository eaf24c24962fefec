/*
 * Shows the maintenance text built by MaintenanceCallback in a MessageDialogFragment, posted to
 * the UI thread by that callback. No request code is stored, so the dialog reads -1 and has no
 * target fragment.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

class ChallengeMessageDialogRunnable implements Runnable {

    final MaintenanceCallback parent;

    final String message;

    ChallengeMessageDialogRunnable(MaintenanceCallback parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public void run() {
        // The activity is reached through the callback's fragment; if it is detached, no dialog
        // appears.
        FragmentActivity activity = parent.fragment.getActivity();

        if (activity != null) {
            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_STRING", message);

            DialogFragment dialog = new ChallengeFragment.MessageDialogFragment();
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(),
                    ChallengeFragment.MessageDialogFragment.class.getSimpleName());
        }
    }
}
