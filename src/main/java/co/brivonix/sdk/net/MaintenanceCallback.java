/*
 * Completes the maintenance path begun in ApiResponseCallback by reporting
 * RESPONSE_TYPE_MAINTENANCE to the parent's handler. On success it sends the fetched message, and
 * otherwise the one from APIClient's maintenanceMessage().
 */
package co.brivonix.sdk.net;

import co.brivonix.sdk.Rankers;

import org.json.JSONObject;

class MaintenanceCallback implements APIClient.JsonResponseCallback {

  final ApiResponseCallback parent;

  MaintenanceCallback(ApiResponseCallback parent) {
    this.parent = parent;
  }

  @Override
  public void onResult(int result, int statusCode, JSONObject json, Exception e) {
    JSONObject maintenanceJson;
    switch (result) {
      case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
        maintenanceJson = json;
        break;

      default:
        maintenanceJson = APIClient.getInstance().maintenanceMessage();
        break;
    }

    parent.handler.onResponse(Rankers.RESPONSE_TYPE_MAINTENANCE, maintenanceJson, null);
  }

}
