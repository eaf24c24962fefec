/*
 * Routes the result of the report-video request back to the MovieDetailFragment that sent it.
 * Client, server and error responses all call notifyReportResult with request code 2 and the
 * original reason, so the user can return to editing. Maintenance asks the fragment for the
 * maintenance message, an invalid token starts a new sign-in through ResigninHelper, and success
 * shows a thank-you dialog. Unknown types trip a Trace assertion.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.net.ResigninHelper;

import org.json.JSONObject;

/**
 * Handles the report response by response type on the detail screen that sent it.
 */
class ReportCallback implements APIClient.JsonResponseCallback {

    final MovieDetailFragment fragment;
    /**
     * Kept so that failure dialogs can reopen the reason editor with the same text.
     */
    final String reason;

    ReportCallback(final MovieDetailFragment fragment, final String reason) {
        this.fragment = fragment;
        this.reason = reason;
    }

    @Override
    public void onResult(int responseType, int responseCode, JSONObject result, Exception exception) {

        // Nothing happens when the callback was built with a null fragment.
        MovieDetailFragment target = fragment;
        if (target != null) {
            switch (responseType) {
                case APIClient.RESPONSE_TYPE_UNKNOWN: {
                    Trace.assertTrue(false);
                    break;
                }
                case APIClient.RESPONSE_TYPE_CLIENT_ERROR: {
                    // Request code 2 is the code MovieDetailFragment uses to reopen the reason
                    // dialog, so these failures lead back to editing.
                    target.notifyReportResult(result, exception, 2, reason, target);
                    break;
                }
                case APIClient.RESPONSE_TYPE_INVALID_TOKEN: {
                    // On an invalid token the player is signed in again; the report is not sent
                    // again here.
                    ResigninHelper.resignin(fragment.getContext(), new FragmentResponseHandler(this));
                    break;
                }
                case APIClient.RESPONSE_TYPE_MAINTENANCE: {
                    target.requestMaintenanceMessage();
                    break;
                }
                case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR: {
                    target.notifyReportResult(result, exception, 2, reason, target);
                    break;
                }
                case APIClient.RESPONSE_TYPE_ERROR_RESPONSE: {
                    target.notifyReportResult(result, exception, 2, reason, target);
                    break;
                }
                case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE: {
                    // A success response means the report was accepted, and a thank-you dialog is
                    // shown with no request code.
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        // No request code is put in the arguments, so the dialog's OK listener
                        // gets the -1 default from ReportErrorDialogFragment.
                        DialogFragment dialog = new MovieDetailFragment.ReportErrorDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("EXTRA_MESSAGE_STRING", "ありがとうございます。\n通報を受け付けました。");
                        dialog.setArguments(args);
                        dialog.show(activity.getSupportFragmentManager(), MovieDetailFragment.ReportErrorDialogFragment.class.getSimpleName());
                    }
                    break;
                }
                default:
                    Trace.assertTrue(false);
                    break;
            }
        }
    }
}
