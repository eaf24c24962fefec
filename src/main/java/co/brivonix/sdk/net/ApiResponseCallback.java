/*
 * Maps low-level APIClient results to the public Rankers response codes, hands them to a
 * Rankers.APIHandler, then runs an optional completion action. An invalid-token result clears both
 * stored tokens, and a success result stores the returned login token. A maintenance result
 * without a body is passed to MaintenanceCallback, which fetches the message and reports to this
 * object's handler.
 */
package co.brivonix.sdk.net;

import android.content.Context;

import co.brivonix.sdk.Rankers;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.storage.KeyValueStore;
import co.brivonix.sdk.competition.SdkManager;

import org.json.JSONObject;

final class ApiResponseCallback implements APIClient.JsonResponseCallback {

  final Rankers.APIHandler handler;

  final Context context;

  final Runnable onComplete;

  ApiResponseCallback(Rankers.APIHandler handler, Context context, Runnable onComplete) {
    this.handler = handler;
    this.context = context;
    this.onComplete = onComplete;
  }

  @Override
  public void onResult(int result, int statusCode, JSONObject json, Exception ex) {
    switch (result) {
      case APIClient.RESPONSE_TYPE_UNKNOWN:
        Trace.assertTrue(false);
        break;

      case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
        handler.onResponse(Rankers.RESPONSE_TYPE_CLIENT_ERROR, null, ex);
        break;

      case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
        // Both stored tokens are removed before the handler is called, so the handler already sees
        // a store without them.
        KeyValueStore.removeValue(context, "RKSDK_UDKEY_master_token");
        KeyValueStore.removeValue(context, "KEY_LOGIN_TOKEN");

        handler.onResponse(Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR, null, null);
        break;

      case APIClient.RESPONSE_TYPE_MAINTENANCE:
        // no message in the response: fetch the maintenance message first
        if (json == null) {
          APIClient.getInstance().getMaintenanceMessage(context, new MaintenanceCallback(this));
        } else {
          handler.onResponse(Rankers.RESPONSE_TYPE_MAINTENANCE, json, ex);
        }
        break;

      case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
        handler.onResponse(Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR, null, null);
        break;

      case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
        handler.onResponse(Rankers.RESPONSE_TYPE_ERROR_RESPONSE, null, null);
        break;

      case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
        // optString returns an empty string when the key is missing, so a body without
        // sdk_login_token stores an empty token rather than null.
        String loginToken = json.optString("sdk_login_token");
        SdkManager.getInstance().setLoginToken(context, loginToken);

        handler.onResponse(Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR, null, null);
        break;

      default:
        Trace.assertTrue(false);
        break;
    }
    // A null onComplete is skipped. In the body-less maintenance branch it runs once
    // getMaintenanceMessage has returned, which is not necessarily after MaintenanceCallback has
    // reported.
    if (onComplete != null) {
      onComplete.run();
    }
  }
}
