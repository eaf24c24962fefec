/*
 * Wraps the GET for the static maintenance message as a Runnable. Unlike the other requests it
 * holds no params and passes null in their place to the client's sendRequest.
 */
package co.brivonix.sdk.net;

import android.content.Context;

class MaintenanceMessageRequest implements Runnable {
    final APIClient client;
    final Context context;
    final APIClient.JsonResponseCallback callback;

    MaintenanceMessageRequest(APIClient client, Context context, APIClient.JsonResponseCallback callback) {
        this.client = client;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.client.sendRequest(this.context, APIClient.GET, "static/maintenance_message.json", null, this.callback);
    }
}
