/*
 * Wraps a POST to the login-token endpoint as a Runnable. The client, context, params and callback
 * are set once at construction, and run passes them straight to the client's sendRequest on the
 * executing thread.
 */
package co.brivonix.sdk.net;

import android.content.Context;

import java.util.List;

class SdkLoginTokenRequest implements Runnable {
    final APIClient client;
    final Context context;
    final APIClient.JsonResponseCallback callback;
    final List params;

    SdkLoginTokenRequest(APIClient client, Context context, List params, APIClient.JsonResponseCallback callback) {
        this.client = client;
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.client.sendRequest(this.context, APIClient.POST, "api/sdk/1/sdk_login_token.json", this.params, this.callback);
    }
}
