/*
 * Packages a GET for the competition endpoint as a Runnable. Its fields are fixed at construction,
 * and run passes the context, params and callback straight to the client's sendRequest on the
 * thread that executes it.
 */
package co.brivonix.sdk.net;

import android.content.Context;

import java.util.List;

class CompetitionRequest implements Runnable {
    final APIClient client;
    final Context context;
    final APIClient.JsonResponseCallback callback;
    final List params;

    CompetitionRequest(APIClient client, Context context, List params, APIClient.JsonResponseCallback callback) {
        this.client = client;
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.client.sendRequest(this.context, APIClient.GET, "api/sdk/2/competition.json", this.params, this.callback);
    }
}
