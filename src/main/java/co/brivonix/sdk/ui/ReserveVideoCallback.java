/*
 * Handles the result of the movie reservation request. On success it saves a copy of movieInfo
 * built with true as its last argument, queues the progress bar to be shown and starts the upload
 * of the file to the record's upload URL. Each error, invalid-token or maintenance result ends in
 * a message and a re-enabled upload button. View changes go through runOnUiThread and the weak
 * reference, while the strong fragment field is used for the activity lookup and for the message
 * calls.
 */
package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.RecordInfo;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.net.ResigninHelper;
import co.brivonix.sdk.recording.LobiRecorder;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Handles the video reservation: on success the record is saved as uploading and the recorded
 * movie is uploaded; LobiRecorder's broadcasts then drive the progress and the completion.
 */
class ReserveVideoCallback implements APIClient.JsonResponseCallback {

    @NonNull
    final UploadMovieFragment fragment;

    @NonNull
    final WeakReference<UploadMovieFragment> weakFragment;

    @NonNull
    final RecordInfo movieInfo;

    ReserveVideoCallback(
            @NonNull UploadMovieFragment fragment,
            @NonNull WeakReference<UploadMovieFragment> weakFragment,
            @NonNull RecordInfo movieInfo) {
        this.fragment = fragment;
        this.weakFragment = weakFragment;
        this.movieInfo = movieInfo;
    }

    @Override
    public void onResult(int result, int statusCode, JSONObject json, Exception exception) {
        // Without an activity the result is dropped entirely, so the upload button is not
        // re-enabled either.
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        switch (result) {
            case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
                // Every field is copied from movieInfo; only the last argument, true, differs from
                // a plain copy.
                SdkManager.getInstance().saveRecordInfo(activity, new RecordInfo(movieInfo.getRecordKey(),
                        movieInfo.getFilePath(), movieInfo.getCompetitionId(), movieInfo.getVideoId(),
                        movieInfo.getUploadUrl(), movieInfo.getRank(), true));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment is read again inside the runnable, because it may be gone
                        // by the time the UI thread runs this.
                        UploadMovieFragment target = weakFragment.get();
                        if (target != null && target.progressBar != null) {
                            target.progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Runs on the callback's thread right after the runnable is queued, so it does not
                // wait for the progress bar to appear.
                LobiRecorder.postLastMovie(movieInfo.getUploadUrl(), movieInfo.getFilePath());
                break;
            case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
            case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
            case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
                fragment.showApiErrorNoRequest(json, exception);
                enableUploadButton(activity);
                break;
            case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
                // On an expired token a new sign-in is requested; its own result picks the message
                // shown.
                ResigninHelper.resignin(activity, new APIClient.JsonResponseCallback() {
                    @Override
                    public void onResult(int result, int statusCode, JSONObject json, Exception exception) {
                        // The reservation is not sent again; every result ends in a message.
                        if (result == APIClient.RESPONSE_TYPE_MAINTENANCE) {
                            fragment.fetchMaintenanceMessage();
                        } else {
                            fragment.showApiErrorNoRequest(json, exception);
                        }
                        enableUploadButton(activity);
                    }
                });
                break;
            case APIClient.RESPONSE_TYPE_MAINTENANCE:
                fragment.fetchMaintenanceMessage();
                enableUploadButton(activity);
                break;
            default:
                // Any other result code only trips the trace assertion.
                Trace.assertTrue(false);
                break;
        }
    }

    /**
     * Posts the change to the UI thread and skips it when the fragment has been collected or its
     * button is null.
     */
    private void enableUploadButton(@NonNull FragmentActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UploadMovieFragment target = weakFragment.get();
                if (target != null && target.uploadButton != null) {
                    target.uploadButton.setEnabled(true);
                }
            }
        });
    }
}
