package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import co.brivonix.sdk.net.APIClient;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A JsonResponseCallback class that displays a message if the system is under scheduled maintenance.
 */

class MaintenanceMessageCallback implements APIClient.JsonResponseCallback {
    
    @NonNull
    final UploadMovieFragment fragment;
    
    MaintenanceMessageCallback(@NonNull UploadMovieFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onResult(int responseType, int statusCode, JSONObject json, Exception exception) {
        // The times are Unix seconds; a missing key, or no json from a failed request, gives 0,
        // which fails the check below.
        long start_at = json != null ? json.optLong("start_at") : 0;
        long end_at = json != null ? json.optLong("end_at") : 0;
        String message;
        // Times are shown only for a valid window that has not ended; for example start 100 and
        // end 200 are shown while the current time is before 200 seconds.
        if (start_at > 0 && end_at > 0 && end_at > start_at && end_at > System.currentTimeMillis() / 1000) {
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
            // Converts seconds to milliseconds for Date.
            message = String.format("ご迷惑をおかけして申し訳ありません\n\nメンテナンス時間\n%s-%s", format.format(new Date(start_at * 1000)), format.format(new Date(end_at * 1000)));
        } else {
            message = "ご迷惑をおかけして申し訳ありません";
        }
        
        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            // The dialog is shown on the UI thread, and only while an activity is attached.
            activity.runOnUiThread(new UploadMaintenanceDialogRunnable(this, message));
        }
    }
}
