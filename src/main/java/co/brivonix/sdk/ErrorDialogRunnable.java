/*
 * Shows an error message dialog when run. The text comes from the server response when it carries
 * one, otherwise from a fixed default, and the request code rides along so the dialog can report
 * back.
 */
package co.brivonix.sdk;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import org.json.JSONObject;

class ErrorDialogRunnable implements Runnable {
    final RankersPopupActivity activity;
    final Exception error;
    final JSONObject response;
    final int requestCode;

    ErrorDialogRunnable(RankersPopupActivity activity, Exception error, JSONObject response, int
            requestCode) {
        this.activity = activity;
        this.error = error;
        this.response = response;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        // responseからエラメッセが取れるなら、それを使う
        // 無ければ共通のエラメッセを使う
        String defMessage = (error != null) ? "エラーが発生したため、操作を実行できませんでした。" : "エラーが発生しました";
        // optString with a null fallback is null when "message" is absent, so an "error" object
        // without one keeps the default text.
        String message = (response != null && response.optJSONObject("error") != null && response.optJSONObject("error").optString("message", null) != null) ? response.optJSONObject("error").optString("message") : defMessage;

        Bundle extras = new Bundle();
        extras.putString("EXTRA_MESSAGE_STRING", message);
        // -1 means no result is wanted, so the key is left out of the arguments.
        if (requestCode != -1) {
            extras.putInt("EXTRA_REQUEST_CODE_INT", requestCode);
        }
        DialogFragment fragment = new RankersPopupActivity.MessageDialogFragment();
        fragment.setArguments(extras);
        fragment.show(activity.getSupportFragmentManager(), RankersPopupActivity
                .MessageDialogFragment.class.getSimpleName());
    }
}
