/*
 * Shows a ReportErrorDialogFragment with the given message. The activity is found through the
 * owner callback's fragment, and nothing is shown if that fragment is detached.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

class MessageDialogRunnable implements Runnable {

    final String message;

    final MaintenanceNoticeCallback owner;

    MessageDialogRunnable(MaintenanceNoticeCallback owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        FragmentActivity activity = owner.fragment.getActivity();

        if (activity != null) {
            // Only the message is passed; no report text, request code or target fragment is set,
            // so the dialog has nothing to report back to.
            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_STRING", message);
            DialogFragment f = new MovieDetailFragment.ReportErrorDialogFragment();
            f.setArguments(args);

            f.show(
                    activity.getSupportFragmentManager(),
                    MovieDetailFragment.ReportErrorDialogFragment.class.getSimpleName()
            );
        }
    }
}
