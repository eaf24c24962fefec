/*
 * Shows an error dialog with a fixed message, or with one given by a subclass such as
 * UploadFailedRunnable, and then re-enables the upload button of the callback's fragment. Because
 * it shows a dialog and changes a view, it has to run on the UI thread.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows the server error of the movie meta post and enables the upload button again, as
 * ErrorDialogShowRunnable does for a failed sign-up.
 */
class ServerErrorRunnable implements Runnable {

    @NonNull
    private final UploadResponseCallback callback;

    @NonNull
    private final String message;

    ServerErrorRunnable(@NonNull UploadResponseCallback callback) {
        // The one-argument form supplies the default server error text.
        this(callback, "サーバーエラーが発生しました");
    }

    ServerErrorRunnable(@NonNull UploadResponseCallback callback, @NonNull String message) {
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void run() {
        FragmentActivity activity = callback.fragment.getActivity();
        // If the fragment has no activity, neither the dialog nor the button change happens.
        if (activity != null) {
            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_STRING", message);
            DialogFragment dialog = new UploadMovieFragment.ErrorDialogFragment();
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), UploadMovieFragment.ErrorDialogFragment.class.getSimpleName());
            callback.fragment.uploadButton.setEnabled(true);
        }
    }
}
