/*
 * Handles the result of posting the movie metadata. Result 0 saves a new RecordInfo that keeps the
 * old file path, competition id and rank, adds the returned video id and URL, and then reserves
 * the video from the reloaded record. Results 1 and 2 post ServerErrorRunnable and
 * UploadFailedRunnable to the UI thread. Any other value, or a detached fragment, does nothing.
 */
package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.RecordInfo;
import co.brivonix.sdk.recording.LobiRecorder;

/**
 * A PostCallback class that handles response from Upload API.
 */

class UploadResponseCallback implements LobiRecorder.PostCallback {
    
    @NonNull
    final UploadMovieFragment fragment;
    
    @NonNull
    final String fileName;
    
    UploadResponseCallback(
            @NonNull UploadMovieFragment fragment,
            @NonNull String fileName) {
        this.fragment = fragment;
        this.fileName = fileName;
    }
    
    @Override
    public void onPostResult(int result, String videoId, String message, String url) {
        final FragmentActivity activity = fragment.getActivity();

        if (activity != null) {
            if (result == 0) {
                RecordInfo old = SdkManager.getInstance().loadRecordInfo(activity, fileName);
                // Saving before reserveVideo lets the reload below return the new video id.
                SdkManager.getInstance().saveRecordInfo(activity, new RecordInfo(fileName, old.getFilePath(), old.getCompetitionId(), videoId, url, old.getRank(), false));
                fragment.reserveVideo(SdkManager.getInstance().loadRecordInfo(activity, fileName));
            } else if (result == 1) {
                activity.runOnUiThread(new ServerErrorRunnable(this));
            } else if (result == 2) {
                activity.runOnUiThread(new UploadFailedRunnable(this));
            }
        }
    }
}
