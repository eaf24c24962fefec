/*
 * Turns an API reply into an apology dialog. When the reply gives a valid maintenance window that
 * has not yet ended, the window's start and end are shown as localized date-times beneath the
 * apology.
 */
package co.brivonix.sdk;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.brivonix.sdk.net.APIClient;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

class ResponseDialogCallback implements APIClient.JsonResponseCallback {
    final RankersPopupActivity activity;

    ResponseDialogCallback(RankersPopupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int code, int statusCode, JSONObject response, Exception error) {
        // A failed request brings no response; its times count as missing, so only the apology
        // is shown.
        long start = response != null ? response.optLong("start_at") : 0;
        long end = response != null ? response.optLong("end_at") : 0;
        String message;
        // Times are in seconds since the epoch. For example, start 1000, end 5000 and now 3000
        // show the window, while end 2000 has already passed and only the apology appears.
        if (start > 0 && end > 0 && end > start && end > System.currentTimeMillis() / 1000) {
            DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                    DateFormat.MEDIUM, Locale.getDefault());
            // Seconds are multiplied by 1000 because Date takes milliseconds.
            message = String.format("ご迷惑をおかけして申し訳ありません\n\nメンテナンス時間\n%s-%s", formatter.format(new Date(start * 1000)), formatter.format(new Date(end * 1000)));
        } else {
            message = "ご迷惑をおかけして申し訳ありません";
        }

        Bundle extras = new Bundle();
        extras.putString("EXTRA_MESSAGE_STRING", message);
        DialogFragment fragment = new RankersPopupActivity.MessageDialogFragment();
        fragment.setArguments(extras);
        fragment.show(activity.getSupportFragmentManager(), RankersPopupActivity
                .MessageDialogFragment.class.getSimpleName());
    }
}
