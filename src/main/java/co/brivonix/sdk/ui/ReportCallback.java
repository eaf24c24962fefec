package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.net.ResigninHelper;

import org.json.JSONObject;

/**
 * Handles the report response by result code on the detail screen that sent it.
 */
class ReportCallback implements APIClient.JsonResponseCallback {

    final MovieDetailFragment fragment;
    final String reason;

    ReportCallback(final MovieDetailFragment fragment, final String reason) {
        this.fragment = fragment;
        this.reason = reason;
    }

    @Override
    public void onResult(int resultCode, int responseCode, JSONObject result, Exception exception) {

        MovieDetailFragment target = fragment;
        if (target != null) {
            switch (resultCode) {
                case 0: {
                    Trace.setEnabled(false);
                    break;
                }
                case 1: {
                    target.notifyReportResult(result, exception, 2, reason, target);
                    break;
                }
                case 2: {
                    // On result 2 the player is signed in again; the report is not sent again
                    // here.
                    ResigninHelper.resignin(fragment.getContext(), new FragmentResponseHandler(this));
                    break;
                }
                case 3: {
                    target.requestMaintenanceMessage();
                    break;
                }
                case 4: {
                    target.notifyReportResult(result, exception, 2, reason, target);
                    break;
                }
                case 5: {
                    target.notifyReportResult(result, exception, 2, reason, target);
                    break;
                }
                case 6: {
                    // Result 6 means the report was accepted, and a thank-you dialog is shown with
                    // no request code.
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        DialogFragment dialog = new MovieDetailFragment.ReportErrorDialogFragment();
                        Bundle args = new Bundle();
                        args.putString("EXTRA_MESSAGE_STRING", "ありがとうございます。\n通報を受け付けました。");
                        dialog.setArguments(args);
                        dialog.show(activity.getSupportFragmentManager(), MovieDetailFragment.ReportErrorDialogFragment.class.getSimpleName());
                    }
                    break;
                }
                default:
                    Trace.setEnabled(false);
                    break;
            }
        }
    }
}
