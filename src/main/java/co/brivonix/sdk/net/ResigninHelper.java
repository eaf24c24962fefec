/*
 * Re-signs in with the stored SDK master token in two forms that differ only in how they report
 * the outcome. Each form reads the token from SdkManager. If the token is null or empty, it
 * removes both stored token keys and reports failure at once, without a network call. Otherwise it
 * sends the token as a single sdk_master_token pair through APIClient.postResignin, and
 * SessionResetCallback or ApiResponseCallback handles the reply.
 */
package co.brivonix.sdk.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import co.brivonix.sdk.Rankers;
import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.storage.KeyValueStore;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResigninHelper {
    public static final void resignin(@NonNull Context context, @NonNull APIClient.JsonResponseCallback callback) {
        String sdkMasterToken = SdkManager.getInstance().getMasterToken(context);
        // TextUtils.isEmpty treats null and "" alike, so either one clears the stored tokens and
        // skips the request.
        if (TextUtils.isEmpty(sdkMasterToken)) {
            KeyValueStore.removeValue(context, "RKSDK_UDKEY_master_token");
            KeyValueStore.removeValue(context, "KEY_LOGIN_TOKEN");
            try {
                // Reported as an invalid-token response with HTTP 200 and a fixed JSON body whose
                // error.message holds the text shown to the user. The literal is constant, so the
                // JSONException branch only logs.
                callback.onResult(APIClient.RESPONSE_TYPE_INVALID_TOKEN, HttpURLConnection.HTTP_OK, new JSONObject("{ \"error\" : { \"message\" : \"アカウント情報の更新が行われました。もう一度実行してください。\"}}"), null);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        List params = new ArrayList();
        // The token goes in as the request's only parameter, as a name and value Pair.
        params.add(new Pair("sdk_master_token", sdkMasterToken));
        APIClient.getInstance().postResignin(context, params, new SessionResetCallback(context, callback));
    }

    public static final void resignin(@NonNull Context context, @NonNull Rankers.APIHandler handler, @Nullable Runnable proceedTask) {
        String sdkMasterToken = SdkManager.getInstance().getMasterToken(context);
        if (TextUtils.isEmpty(sdkMasterToken)) {
            KeyValueStore.removeValue(context, "RKSDK_UDKEY_master_token");
            KeyValueStore.removeValue(context, "KEY_LOGIN_TOKEN");
            // This form reports an internal-server-error type with null payloads, and proceedTask
            // is not run.
            handler.onResponse(Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR, null, null);
            return;
        }
        List params = new ArrayList();
        params.add(new Pair("sdk_master_token", sdkMasterToken));
        // proceedTask is handed to ApiResponseCallback together with the handler and context.
        APIClient.getInstance().postResignin(context, params, new ApiResponseCallback(handler, context, proceedTask));
    }
}
