/*
 * Shows the message built by MaintenanceListener in a MessageDialogFragment, adding it through the
 * activity's support fragment manager under the dialog class's simple name; it runs after being
 * posted to the UI thread.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

class MaintenanceDialogRunnable implements Runnable {

    final MaintenanceListener listener;
    final String message;

    MaintenanceDialogRunnable(MaintenanceListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public void run() {

        FragmentActivity activity = listener.fragment.getActivity();
        // The fragment can detach between posting and running, and then no dialog is shown.
        if (activity == null)
            return;

        Bundle args = new Bundle();
        args.putString("EXTRA_MESSAGE_STRING", message);
        DialogFragment dialog = new UpdateProfileFragment.MessageDialogFragment();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), UpdateProfileFragment.MessageDialogFragment.class.getSimpleName());
    }
}
