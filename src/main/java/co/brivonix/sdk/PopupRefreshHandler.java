/*
 * On a successful refresh response, wraps the body in a ServerStatus and stores it in SdkManager
 * with the current time in whole seconds; every other code is ignored and the stored status stays
 * as it was.
 */
package co.brivonix.sdk;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.ServerStatus;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

/**
 * RankersPopupActivity のリフレッシュハンドラー
 */

class PopupRefreshHandler implements APIClient.JsonResponseCallback {
    final RankersPopupActivity activity;

    PopupRefreshHandler(RankersPopupActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int code, int statusCode, JSONObject json, Exception error) {
        switch (code) {
            case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
                Trace.assertTrue(json != null);
                ServerStatus serverStatus = new ServerStatus(json);
                // The milliseconds are divided by 1000L and truncated, so 12345999 ms gives 12345
                // s.
                SdkManager.getInstance().setServerStatus(serverStatus, System.currentTimeMillis() / 1000L);
                break;
            default:
                break;
        }
    }
}
