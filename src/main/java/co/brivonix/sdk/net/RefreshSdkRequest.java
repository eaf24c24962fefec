/*
 * Packages a GET for the refresh endpoint under API version 3 as a Runnable. The constructor only
 * stores its inputs, and run passes the context, params and callback unchanged to the client's
 * sendRequest.
 */
package co.brivonix.sdk.net;

import android.content.Context;

import java.util.List;

class RefreshSdkRequest implements Runnable {
    final APIClient client;
    final Context context;
    final APIClient.JsonResponseCallback callback;
    final List params;

    RefreshSdkRequest(APIClient client, Context context, List params, APIClient.JsonResponseCallback callback) {
        this.client = client;
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.client.sendRequest(this.context, APIClient.GET, "api/sdk/3/refresh_sdk.json", this.params, this.callback);
    }
}
