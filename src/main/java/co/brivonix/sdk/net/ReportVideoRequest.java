/*
 * Wraps a POST to the version 1 report-video endpoint as a Runnable. The constructor stores the
 * client, context, params and callback, and run hands them unchanged to the client's sendRequest
 * when some thread executes it.
 */
package co.brivonix.sdk.net;

import android.content.Context;

import java.util.List;

class ReportVideoRequest implements Runnable {
    final APIClient client;
    final Context context;
    final APIClient.JsonResponseCallback callback;
    final List params;

    ReportVideoRequest(APIClient client, Context context, List params, APIClient.JsonResponseCallback callback) {
        this.client = client;
        this.context = context;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.client.sendRequest(this.context, APIClient.POST, "api/sdk/1/report_video.json", this.params, this.callback);
    }
}
