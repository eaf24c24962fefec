/*
 * Builds and shows the error dialog for a failed profile request, after
 * UpdateProfileFragment.showError gets it onto the UI thread. A default message chosen by whether
 * an exception occurred is replaced by the server's error.message when the JSON has one.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

class ProfileErrorDialogRunnable implements Runnable {

    final UpdateProfileFragment fragment;

    final Exception exception;
    final JSONObject json;
    final int requestCode;

    ProfileErrorDialogRunnable(UpdateProfileFragment fragment, Exception exception, JSONObject json, int requestCode) {
        this.fragment = fragment;
        this.exception = exception;
        this.json = json;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {

        FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }

        String message = exception != null ? "エラーが発生したため、操作を実行できませんでした。" : "エラーが発生しました"; // デフォルトメッセージ
        // Both the error object and its message must be present; an error object without a message
        // keeps the default text.
        if (json != null && json.optJSONObject("error") != null && json.optJSONObject("error").optString("message", null) != null) {
            message = json.optJSONObject("error").optString("message");
        }

        Bundle args = new Bundle();
        args.putString("EXTRA_MESSAGE_STRING", message);
        // -1 means no request code, so the key is left out; ProfileUpdateRetryListener passes 0
        // after a repeated invalid token.
        if (requestCode != -1) {
            args.putInt("EXTRA_REQUEST_CODE_INT", requestCode);
        }
        DialogFragment dialog = new UpdateProfileFragment.MessageDialogFragment();
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), UpdateProfileFragment.MessageDialogFragment.class.getSimpleName());
    }
}
