/*
 * Handles the re-login response for RankersPopupActivity. On success it stores the returned master
 * and login tokens in SdkManager, using the activity as Context, and then calls
 * activity.refreshCompetition. Client-error, internal-server-error and error responses go to
 * showResult, and maintenance asks RankersPopupActivity for the maintenance message. Unknown,
 * invalid-token and unlisted codes only fail a Trace assertion.
 */
package co.brivonix.sdk;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

/**
 * RankersPopupActivity の再ログインハンドラー
 */
class PopupLoginHandler implements APIClient.JsonResponseCallback {
    final RankersPopupActivity activity;

    PopupLoginHandler(RankersPopupActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int code, int statusCode, JSONObject json, Exception error) {
        switch (code) {
            case APIClient.RESPONSE_TYPE_UNKNOWN:
                Trace.assertTrue(false);
                break;
            // The assertion holds only when an exception came back, as in the other response
            // handlers.
            case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
                Trace.assertTrue(error != null);
                activity.showResult(json, error, 0);
                break;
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
                // optString yields an empty string for a missing key, so a body without tokens
                // still overwrites both stored tokens with empty strings.
                String masterToken = json.optString("sdk_master_token");
                SdkManager.getInstance().setMasterToken(activity, masterToken);
                String loginToken = json.optString("sdk_login_token");
                SdkManager.getInstance().setLoginToken(activity, loginToken);

                // Runs after both tokens are stored, so anything refreshCompetition reads from
                // SdkManager already sees the new tokens.
                activity.refreshCompetition();
                break;
            default:
                Trace.assertTrue(false);
                break;
        }
    }

}
