/*
 * Receives the server's response to the upload-complete request sent by LobiRecorder; its onResult
 * ignores every argument, so the response changes no state.
 */
package co.brivonix.sdk.recording;

import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

class UploadResponseHandler implements APIClient.JsonResponseCallback {

    final LobiRecorder recorder;

    UploadResponseHandler(LobiRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onResult(final int res, final int code, final JSONObject json,
            final Exception e) {
    }
}
