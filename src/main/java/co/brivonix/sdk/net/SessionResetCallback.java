/*
 * Wraps another JsonResponseCallback and rewrites token-related results before passing them on. An
 * invalid-token result clears the two stored tokens, and a success result stores the returned
 * sdk_login_token. In both of these cases the JSON body is replaced with a fixed error-message
 * object, while other results reach the listener unchanged. The listener gets the original result
 * code and status code, so a caller can still see a success or invalid-token code while reading an
 * error body.
 */
package co.brivonix.sdk.net;

import android.content.Context;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.storage.KeyValueStore;
import co.brivonix.sdk.competition.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

final class SessionResetCallback implements APIClient.JsonResponseCallback {

  final Context context;

  final APIClient.JsonResponseCallback listener;

  SessionResetCallback(Context context, APIClient.JsonResponseCallback listener) {
    this.context = context;
    this.listener = listener;
  }

  @Override
  public void onResult(int result, int statusCode, JSONObject json, Exception e) {
    // Codes 0 and any unknown code only fail an assertion; 1, 3, 4 and 5 pass through unchanged.
    switch (result) {
      case APIClient.RESPONSE_TYPE_UNKNOWN:
        Trace.assertTrue(false);
        break;

      case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
      case APIClient.RESPONSE_TYPE_MAINTENANCE:
      case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
      case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
        break;

      case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
        KeyValueStore.removeValue(context, "RKSDK_UDKEY_master_token");
        KeyValueStore.removeValue(context, "KEY_LOGIN_TOKEN");

        // tell the caller the account data was updated and the call should be retried
        try {
          // If the literal fails to parse, json keeps the incoming body, which is forwarded as is.
          json = new JSONObject("{ \"error\" : { \"message\" : \"\u30a2\u30ab\u30a6\u30f3\u30c8\u60c5\u5831\u306e\u66f4\u65b0\u304c\u884c\u308f\u308c\u307e\u3057\u305f\u3002\u3082\u3046\u4e00\u5ea6\u5b9f\u884c\u3057\u3066\u304f\u3060\u3055\u3044\u3002\"}}");
        } catch (JSONException ex) {
          ex.printStackTrace();
        }
        break;

      case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
        // json must be non-null here. Its token is saved before json is overwritten below, so the
        // original success body never reaches the listener.
        String loginToken = json.optString("sdk_login_token");
        SdkManager.getInstance().setLoginToken(context, loginToken);

        try {
          json = new JSONObject("{ \"error\" : { \"message\" : \"\u30a2\u30ab\u30a6\u30f3\u30c8\u60c5\u5831\u306e\u66f4\u65b0\u304c\u884c\u308f\u308c\u307e\u3057\u305f\u3002\u3082\u3046\u4e00\u5ea6\u5b9f\u884c\u3057\u3066\u304f\u3060\u3055\u3044\u3002\"}}");
        } catch (JSONException ex) {
          ex.printStackTrace();
        }
        break;

      default:
        Trace.assertTrue(false);
        break;
    }
    listener.onResult(result, statusCode, json, e);
  }
}
