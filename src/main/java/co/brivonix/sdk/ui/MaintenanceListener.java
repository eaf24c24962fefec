/*
 * Turns the maintenance-window response into apology text and posts MaintenanceDialogRunnable to
 * the UI thread to show it. The window times are included only when the window is valid and has
 * not yet ended.
 */
package co.brivonix.sdk.ui;

import android.support.v4.app.FragmentActivity;

import co.brivonix.sdk.net.APIClient;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

class MaintenanceListener implements APIClient.JsonResponseCallback {

    final UpdateProfileFragment fragment;

    MaintenanceListener(UpdateProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int responseType, int statusCode, JSONObject json, Exception exception) {

        // Times are Unix seconds; a null json, from a failed request, counts as no window.
        long startAt = json != null ? json.optLong("start_at") : 0;
        long endAt = json != null ? json.optLong("end_at") : 0;
        final String message;
        // Example: start_at 100 and end_at 200 with the clock at 150 seconds gives both times
        // formatted in the default locale; the clock at 250, either value zero, or a start not
        // before the end gives only the apology line.
        if (0 < startAt && 0 < endAt && startAt < endAt && System.currentTimeMillis() / 1000 < endAt) {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
            message = String.format("ご迷惑をおかけして申し訳ありません\n\nメンテナンス時間\n%s-%s", df.format(new Date(startAt * 1000)), df.format(new Date(endAt * 1000)));
        } else {
            message = "ご迷惑をおかけして申し訳ありません";
        }

        // NOTE: UIスレッドを保証
        FragmentActivity activity = fragment.getActivity();
        if (activity == null)
            return;

        activity.runOnUiThread(new MaintenanceDialogRunnable(MaintenanceListener.this, message));
    }
}
