/*
 * Handles the bind request's JSON response for RankersPopupActivity. Client-error,
 * internal-server-error and error responses go to activity.showResult, and maintenance asks
 * RankersPopupActivity for its maintenance message. Success hands the sdk_bind_token from the body
 * to RankersPopupActivity.launchBindActivity. Unknown, invalid-token and unlisted codes only fail
 * a Trace assertion.
 */
package co.brivonix.sdk;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

/**
 * RankersPopupActivityのバインドハンドラー
 */

class PopupBindHandler implements APIClient.JsonResponseCallback {
    final RankersPopupActivity activity;

    PopupBindHandler(RankersPopupActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Only the response type in code picks the branch; the HTTP statusCode is not read.
     */
    @Override
    public void onResult(int code, int statusCode, JSONObject json, Exception error) {
        switch (code) {
            case APIClient.RESPONSE_TYPE_UNKNOWN:
                Trace.assertTrue(false);
                break;
            case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
                // A client error is expected to arrive with an exception, which is passed to
                // showResult together with any JSON body.
                Trace.assertTrue(error != null);
                activity.showResult(json, error, 0);
                break;
            // Code 2 only fails an assertion; the popup is not told, so nothing is shown to the
            // user.
            case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
                Trace.assertTrue(false);
                break;
            case APIClient.RESPONSE_TYPE_MAINTENANCE:
                RankersPopupActivity.requestMaintenanceMessage(activity, 0);
                break;
            case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
                activity.showResult(json, error, 0);
                break;
            case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
                activity.showResult(json, error, 0);
                break;
            case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
                // optString never returns null; a missing key gives "", which still passes the
                // check and is sent to launchBindActivity.
                String bindToken = json.optString("sdk_bind_token");
                if (bindToken != null) {
                    RankersPopupActivity.launchBindActivity(activity, bindToken);
                }
                break;
            default:
                Trace.assertTrue(false);
                break;
        }
    }
}
