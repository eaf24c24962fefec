/*
 * Builds and shows the report error dialog for a failed request. It picks one of two built-in
 * messages by whether an exception is present, and lets the response JSON's error message replace
 * that choice. The message, the report text and any request code go to a new
 * ReportErrorDialogFragment through its arguments, and the target fragment and request code
 * captured at construction are set on it so it can report back.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

class ErrorDialogRunnable implements Runnable {

    final Exception e;

    final JSONObject json;

    final int requestCode;

    final String reportText;

    final Fragment targetFragment;

    final MovieDetailFragment fragment;

    ErrorDialogRunnable(MovieDetailFragment fragment, Exception e, JSONObject json, int requestCode, String reportText, Fragment targetFragment) {
        this.fragment = fragment;
        this.e = e;
        this.json = json;
        this.requestCode = requestCode;
        this.reportText = reportText;
        this.targetFragment = targetFragment;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();

        // If the fragment is no longer attached, getActivity() is null and no dialog is shown.
        if (activity != null) {
            String message = (this.e != null)
                    ? "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u305f\u305f\u3081\u3001\u64cd\u4f5c\u3092\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002"
                    : "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f";

            // A server-supplied "error.message" overrides the default text; with a null fallback
            // optString is null for a missing key, which keeps the default.
            if (this.json != null && this.json.optJSONObject("error") != null && this.json.optJSONObject("error").optString("message", null) != null) {
                message = this.json.optJSONObject("error").optString("message");
            }

            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_STRING", message);
            // OK on the error opens the reason input again with this text.
            args.putString("EXTRA_REPORT_TEXT_STRING", reportText);

            // -1 marks that there is no request, and the key is then left out of the arguments.
            if (this.requestCode != -1) {
                args.putInt("EXTRA_REQUEST_CODE_INT", this.requestCode);
            }

            DialogFragment f = new MovieDetailFragment.ReportErrorDialogFragment();
            f.setArguments(args);
            // setTargetFragment receives the request code as given, including -1.
            f.setTargetFragment(this.targetFragment, this.requestCode);

            f.show(
                    activity.getSupportFragmentManager(),
                    MovieDetailFragment.ReportErrorDialogFragment.class.getSimpleName()
            );
        }
    }
}
