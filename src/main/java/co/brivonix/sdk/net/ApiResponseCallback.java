package co.brivonix.sdk.net;

import android.content.Context;

import co.brivonix.sdk.Rankers;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.storage.KeyValueStore;
import co.brivonix.sdk.competition.SdkManager;

import org.json.JSONObject;

/**
 * Turns raw API result codes into the smaller set of response types passed to the APIHandler, then
 * runs onComplete.
 */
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
      case 0:
        Trace.setEnabled(false);
        break;

      case 1:
        // Code 1 maps to response type 0 and keeps the exception; types 1 to 3 are sent with no
        // json.
        handler.onResponse(0, null, ex);
        break;

      case 2:
        // Same token removal as the session reset path, followed by response type 1.
        KeyValueStore.removeValue(context, "RKSDK_UDKEY_master_token");
        KeyValueStore.removeValue(context, "KEY_LOGIN_TOKEN");

        handler.onResponse(1, null, null);
        break;

      case 3:
        // no message in the response: fetch the maintenance message first
        if (json == null) {
          // The handler is answered later by MaintenanceCallback, not here; onComplete still runs
          // now, before that answer arrives.
          APIClient.getInstance().getMaintenanceMessage(context, new MaintenanceCallback(this));
        } else {
          handler.onResponse(2, json, ex);
        }
        break;

      case 4:
        handler.onResponse(1, null, null);
        break;

      case 5:
        handler.onResponse(3, null, null);
        break;

      case 6:
        // Code 6 requires a non-null json; the new login token is stored before the handler is
        // told.
        String loginToken = json.optString("sdk_login_token");
        SdkManager.getInstance().setLoginToken(context, loginToken);

        handler.onResponse(1, null, null);
        break;

      default:
        Trace.setEnabled(false);
        break;
    }
    // Runs whatever the result code was, including codes that sent no handler response.
    if (onComplete != null) {
      onComplete.run();
    }
  }
}
