/*
 * Shows an error alert on the UI thread for ChallengeFragment.showError. The text is the server's
 * error.message when the response carries one, otherwise a default chosen by whether an exception
 * occurred. A request code other than -1 is stored in the arguments and the owner becomes the
 * dialog's target, so MessageDialogFragment hands that code to its OK-button listener.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

class ChallengeErrorDialogRunnable implements Runnable {

    final ChallengeFragment owner;

    final Exception ex;

    final JSONObject response;

    final int requestCode;

    ChallengeErrorDialogRunnable(ChallengeFragment owner, Exception ex, JSONObject response,
            int requestCode) {
        this.owner = owner;
        this.ex = ex;
        this.response = response;
        this.requestCode = requestCode;
    }

    @Override
    public void run() {
        // A detached owner has no activity, and then nothing is shown.
        FragmentActivity activity = owner.getActivity();

        if (activity != null) {
            String defaultMessage = (this.ex != null) ?
                    "エラーが発生したため、操作を実行できませんでした。" : "エラーが発生しました";

            String message;
            // With a null fallback optString is null when the key is absent, so a present error
            // object with no message keeps the default text.
            if (this.response != null &&
                    this.response.optJSONObject("error") != null &&
                    this.response.optJSONObject("error").optString("message", null) != null) {
                message = this.response.optJSONObject("error").optString("message");
            } else {
                message = defaultMessage;
            }

            DialogFragment dialog =
                    new ChallengeFragment.MessageDialogFragment();

            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_STRING", message);

            // -1 means no code: the key is left out, so MessageDialogFragment falls back to its
            // own -1 default, and no target fragment is set.
            if (this.requestCode != -1) {
                args.putInt("EXTRA_REQUEST_CODE_INT", requestCode);
                dialog.setTargetFragment(owner, this.requestCode);
            }

            dialog.setArguments(args);

            dialog.show(activity.getSupportFragmentManager(),
                    ChallengeFragment.MessageDialogFragment.class.getSimpleName());
        }
    }
}
