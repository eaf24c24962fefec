/*
 * Links LobiRecorder sign-up to the rest of the upload. On success it runs the given continuation
 * on whatever thread delivered the result. On failure it posts ErrorDialogShowRunnable to the UI
 * thread, and that runnable reaches the fragment through this object's fragment field.
 */
package co.brivonix.sdk.ui;

import android.app.Activity;
import android.support.annotation.NonNull;

import co.brivonix.sdk.recording.LobiRecorder;

/**
 * A sign-up callback that continues the upload on success or shows an error dialog otherwise.
 */

class UploadActionCallback implements LobiRecorder.SignupCallback {
    
    @NonNull
    final UploadMovieFragment fragment;
    
    @NonNull
    private final Runnable onSuccess;
    
    UploadActionCallback(
            @NonNull UploadMovieFragment fragment,
            @NonNull Runnable onSuccess) {
        this.fragment = fragment;
        this.onSuccess = onSuccess;
    }
    
    @Override
    public void onSignup(boolean ok) {
        if (!ok) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new ErrorDialogShowRunnable(this));
            }
        } else {
            onSuccess.run();
        }
    }
}
