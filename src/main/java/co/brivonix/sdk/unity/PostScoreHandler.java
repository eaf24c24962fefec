/*
 * Forwards the outcome of a plain score post to the Unity RankersBridge object's PostScoreCallback
 * method.
 */
package co.brivonix.sdk.unity;

import co.brivonix.sdk.Rankers;

import org.json.JSONObject;

final class PostScoreHandler implements Rankers.APIHandler {

  @Override
  public void onResponse(int response_type, JSONObject json, Exception error) {
    RankersBridge.callbackToUnity("RankersBridge", "PostScoreCallback",
        response_type, json, error);
  }
}
