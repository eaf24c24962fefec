package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

/**
 * A runnable class that shows error AlertDialog.
 */

class UploadErrorDialogRunnable implements Runnable {
    
    @NonNull
    private final UploadMovieFragment fragment;
    
    @Nullable
    private final Exception exception;
    
    @Nullable
    private final JSONObject json;
    
    /**
     * A value of -1 means no target fragment and no request code on the dialog.
     */
    private final int requestCode;
    
    UploadErrorDialogRunnable(
            @NonNull UploadMovieFragment fragment,
            @Nullable Exception exception,
            @Nullable JSONObject json,
            int requestCode) {
        this.fragment = fragment;
        this.exception = exception;
        this.json = json;
        this.requestCode = requestCode;
    }
    
    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            // The message is chosen by whether an exception is present, when the JSON has no error
            // message.
            String defaultMessage = exception != null ? "エラーが発生したため、操作を実行できませんでした。" : "エラーが発生しました";
            // Uses error.message from the JSON when the error object has one; with a null fallback
            // optString is null when the key is missing.
            String message = json != null && json.optJSONObject("error") != null && json.optJSONObject("error").optString("message", null) != null ? json.optJSONObject("error").optString("message") : defaultMessage;
            
            DialogFragment dialog = new UploadMovieFragment.ErrorDialogFragment();
            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_STRING", message);
            // Only a real request code sets the target fragment, so the OK button can report back to
            // this fragment with it.
            if (requestCode != -1) {
                args.putInt("EXTRA_REQUEST_CODE_INT", requestCode);
                dialog.setTargetFragment(fragment, requestCode);
            }
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), UploadMovieFragment.ErrorDialogFragment.class.getSimpleName());
        }
    }
}
