package co.brivonix.sdk;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

/**
 * RankersPopupActivityのバインドハンドラー
 */

class PopupBindHandler implements APIClient.JsonResponseCallback {
    /**
     * Held for the life of the callback; the bind result is delivered to this activity.
     */
    final RankersPopupActivity activity;

    PopupBindHandler(RankersPopupActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int code, int statusCode, JSONObject json, Exception error) {
        switch (code) {
            case 0:
                Trace.setEnabled(false);
                break;
            case 1:
                Trace.setEnabled(error == null ? false : true);
                activity.showResult(json, error, 0);
                break;
            // Code 2 only disables tracing; the popup is not told, so nothing is shown to the
            // user.
            case 2:
                Trace.setEnabled(false);
                break;
            case 3:
                RankersPopupActivity.requestMaintenanceMessage(activity, 0);
                break;
            case 4:
                activity.showResult(json, error, 0);
                break;
            case 5:
                activity.showResult(json, error, 0);
                break;
            case 6:
                // optString never returns null; a missing key gives "", which still passes the
                // check and is sent to launchBindActivity.
                String bindToken = json.optString("sdk_bind_token");
                if (bindToken != null) {
                    RankersPopupActivity.launchBindActivity(activity, bindToken);
                }
                break;
            default:
                Trace.setEnabled(false);
                break;
        }
    }
}
