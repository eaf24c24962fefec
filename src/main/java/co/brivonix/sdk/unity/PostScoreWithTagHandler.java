/*
 * Forwards tagged score-post results to Unity through the same PostScoreCallback method used for
 * plain score posts.
 */
package co.brivonix.sdk.unity;

import co.brivonix.sdk.Rankers;

import org.json.JSONObject;

final class PostScoreWithTagHandler implements Rankers.APIHandler {

  @Override
  public void onResponse(int response_type, JSONObject json, Exception error) {
    RankersBridge.callbackToUnity("RankersBridge", "PostScoreCallback",
        response_type, json, error);
  }
}
