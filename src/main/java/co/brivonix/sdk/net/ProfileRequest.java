/*
 * Wraps a POST to the profile endpoint as a Runnable. Besides params it carries image bytes and
 * the form-data key they are sent under. run uses the sendRequest overload that takes both and
 * passes every captured value through unchanged, on whichever thread executes it.
 */
package co.brivonix.sdk.net;

import android.content.Context;

import java.util.List;

class ProfileRequest implements Runnable {
    final APIClient client;
    final Context context;
    final APIClient.JsonResponseCallback callback;
    final String formDataKey;
    final byte[] imageBytes;
    final List params;

    ProfileRequest(APIClient client, Context context, List params, byte[] imageBytes, String formDataKey, APIClient.JsonResponseCallback callback) {
        this.client = client;
        this.context = context;
        this.params = params;
        this.imageBytes = imageBytes;
        this.formDataKey = formDataKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        this.client.sendRequest(this.context, APIClient.POST, "api/sdk/2/profile.json", this.params, this.imageBytes, this.formDataKey, this.callback);
    }
}
