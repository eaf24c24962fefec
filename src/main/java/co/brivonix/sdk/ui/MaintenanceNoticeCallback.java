/*
 * Turns a response carrying start_at and end_at into a message and shows it in a dialog through
 * MessageDialogRunnable. Times are Unix seconds. Bounds that are valid and end in the future add a
 * formatted period to the base text; any other bounds leave the base text alone.
 */
package co.brivonix.sdk.ui;

import android.support.v4.app.FragmentActivity;

import co.brivonix.sdk.net.APIClient;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

class MaintenanceNoticeCallback implements APIClient.JsonResponseCallback {

    final MovieDetailFragment fragment;

    MaintenanceNoticeCallback(MovieDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int responseType, int statusCode, JSONObject res, Exception e) {
        // A failed call brings a null res, which counts as no bounds.
        long startAt = res != null ? res.optLong("start_at") : 0;
        long endAt = res != null ? res.optLong("end_at") : 0;
        String message;

        // The bounds are used only when both are positive, the end is after the start and the end
        // is still in the future; for example, start 100 and end 50 fall back to the plain text.
        if (startAt <= 0 || endAt <= 0 || endAt <= startAt || endAt <= System.currentTimeMillis() / 1000) {
            message = "\u3054\u8ff7\u60d1\u3092\u304a\u304b\u3051\u3057\u3066\u7533\u3057\u8a33\u3042\u308a\u307e\u305b\u3093";
        } else {
            DateFormat df = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.MEDIUM,
                    Locale.getDefault()
            );

            // Seconds are multiplied by 1000 for Date, formatted with medium date and time in the
            // device locale, and joined with a dash.
            message = String.format(
                    "\u3054\u8ff7\u60d1\u3092\u304a\u304b\u3051\u3057\u3066\u7533\u3057\u8a33\u3042\u308a\u307e\u305b\u3093\n\n\u30e1\u30f3\u30c6\u30ca\u30f3\u30b9\u6642\u9593\n%s-%s",
                    df.format(new Date(startAt * 1000)),
                    df.format(new Date(endAt * 1000))
            );
        }

        FragmentActivity activity = fragment.getActivity();

        if (activity != null) {
            // runOnUiThread lets the dialog be shown from whichever thread delivers the callback.
            activity.runOnUiThread(new MessageDialogRunnable(this, message));
        }
    }
}
