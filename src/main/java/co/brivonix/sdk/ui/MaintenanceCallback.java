/*
 * Turns the maintenance API reply into a message and shows it in a dialog via
 * ChallengeMessageDialogRunnable on the UI thread. The start and end of the maintenance window are
 * added to the apology only when both are set, in order and not yet over.
 */
package co.brivonix.sdk.ui;

import android.support.v4.app.FragmentActivity;

import co.brivonix.sdk.net.APIClient;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

class MaintenanceCallback implements APIClient.JsonResponseCallback {

    final ChallengeFragment fragment;

    MaintenanceCallback(ChallengeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int responseType, int statusCode, JSONObject response, Exception ex) {
        // Times are in epoch seconds. A missing or unparseable value, or no response from a failed
        // request, gives 0 and falls back to the plain apology.
        long start = response != null ? response.optLong("start_at") : 0;
        long end = response != null ? response.optLong("end_at") : 0;

        String message;

        long now = System.currentTimeMillis() / 1000;

        // Example: start 1000, end 5000 and now 3000 show the window; with now 6000, or with end
        // equal to start, only the apology is shown.
        if (start > 0 && end > 0 && end > start && end > now) {
            DateFormat format = DateFormat
                    .getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                            Locale.getDefault());

            String template = "ご迷惑をおかけして申し訳ありません\n\n" + "メンテナンス時間\n%s-%s";

            // Seconds are multiplied by 1000 because Date takes milliseconds; both ends use the
            // device locale's medium date and time style.
            message = String.format(template, format.format(new Date(start * 1000)),
                    format.format(new Date(end * 1000)));
        } else {
            message = "ご迷惑をおかけして申し訳ありません";
        }

        FragmentActivity activity = fragment.getActivity();

        if (activity != null) {
            activity.runOnUiThread(new ChallengeMessageDialogRunnable(this, message));
        }
    }
}
