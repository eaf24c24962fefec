/*
 * Receives upload events from LobiRecorder and passes progress and completion to the UI thread
 * through UploadProgressUpdater and UploadCompletedRunnable. Those runnables reach the fragment's
 * progress bar and flags through this listener's fragment field. Each posted event is dropped when
 * the fragment has no activity.
 */
package co.brivonix.sdk.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import co.brivonix.sdk.log.SdkLog;
import co.brivonix.sdk.recording.LobiRecorder;

/**
 * A listener class that deals with some events assumed to occur during movie upload.
 */

class MovieUploadListener implements LobiRecorder.UploadListener {
    
    /**
     * Package-visible because the posted runnables read it.
     */
    @NonNull
    final UploadMovieFragment fragment;
    
    MovieUploadListener(@NonNull UploadMovieFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onUploadProgress(String fileName, int maxIndex, int currentIndex) {
        SdkLog.debug(UploadMovieFragment.logTag, "onMovieUploadProgress");
        SdkLog.debug(UploadMovieFragment.logTag, "fileName : " + fileName);
        SdkLog.debug(UploadMovieFragment.logTag, "maxIndex : " + maxIndex);
        SdkLog.debug(UploadMovieFragment.logTag, "currentIndex : " + currentIndex);
        Activity currentActivity = fragment.getActivity();
        if (currentActivity != null) {
            currentActivity.runOnUiThread(new UploadProgressUpdater(this, maxIndex, currentIndex));
        }
    }
    
    @Override
    public void onUploadComplete(String fileName) {
        SdkLog.debug(UploadMovieFragment.logTag, "onMovieUploaded");
        SdkLog.debug(UploadMovieFragment.logTag, "fileName : " + fileName);

        FragmentActivity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new UploadCompletedRunnable(this));
        }
    }
    
    /**
     * Only logs, so the progress bar and the upload button keep their current state.
     */
    @Override
    public void onUploadError(String fileName) {
        SdkLog.debug(UploadMovieFragment.logTag, "onMovieUploadedError");
        SdkLog.debug(UploadMovieFragment.logTag, "fileName : " + fileName);
    }
}
