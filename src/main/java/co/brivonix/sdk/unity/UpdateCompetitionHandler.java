/*
 * Relays the result of a competition update to the Unity RankersBridge object's
 * UpdateCompetitionCallback method.
 */
package co.brivonix.sdk.unity;

import co.brivonix.sdk.Rankers;

import org.json.JSONObject;

final class UpdateCompetitionHandler implements Rankers.APIHandler {

  @Override
  public void onResponse(int response_type, JSONObject json, Exception error) {
    RankersBridge
        .callbackToUnity("RankersBridge", "UpdateCompetitionCallback", response_type, json, error);
  }
}
