/*
 * Shows the maintenance message built by MaintenanceMessageCallback in an ErrorDialogFragment on
 * the UI thread. No request code goes into the arguments, so the dialog reads -1 and hands that
 * value to its OK listener. Nothing is shown once the fragment is detached.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * A runnable class that shows maintenance dialog.
 */

class UploadMaintenanceDialogRunnable implements Runnable {
    
    @NonNull
    private final MaintenanceMessageCallback callback;
    
    @NonNull
    private final String message;
    
    UploadMaintenanceDialogRunnable(
            @NonNull MaintenanceMessageCallback callback,
            @NonNull String message) {
        this.callback = callback;
        this.message = message;
    }
    
    @Override
    public void run() {
        FragmentActivity activity = callback.fragment.getActivity();
        if (activity != null) {
            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_STRING", message);
            DialogFragment dialog = new UploadMovieFragment.ErrorDialogFragment();
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), UploadMovieFragment.ErrorDialogFragment.class.getSimpleName());
        }
    }
}
