/*
 * Shows the error dialog after a failed sign-up and then re-enables the upload button that
 * startUpload disabled, so the user can try again. It reaches the activity and the button through
 * the callback's fragment field.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * A runnable class that shows error AlertDialog.
 */

class ErrorDialogShowRunnable implements Runnable {
    
    @NonNull
    private final UploadActionCallback callback;
    
    ErrorDialogShowRunnable(
            @NonNull UploadActionCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void run() {
        FragmentActivity activity = callback.fragment.getActivity();
        if (activity != null) {
            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_STRING", "エラーが発生しました");
            DialogFragment dialog = new UploadMovieFragment.ErrorDialogFragment();
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), UploadMovieFragment.ErrorDialogFragment.class.getSimpleName());
            // Inside the activity check, so a detached fragment leaves the button disabled.
            callback.fragment.uploadButton.setEnabled(true);
        }
    }
}
