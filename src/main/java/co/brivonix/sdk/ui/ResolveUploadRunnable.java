package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.RecordInfo;

/**
 * A runnable class that uploads designated movie, or reserves it if it already has a video id.
 */

class ResolveUploadRunnable implements Runnable {
    
    @NonNull
    private final UploadMovieFragment fragment;
    
    ResolveUploadRunnable(
            @NonNull UploadMovieFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void run() {
        // Reloads the saved record, because an earlier attempt may already have stored a video id.
        RecordInfo target = SdkManager.getInstance().loadRecordInfo(fragment.getContext(), fragment.movieInfo.getRecordKey());
        // Only a record with no video id is uploaded; one that already has an id goes straight to
        // reservation, with no second upload.
        if (TextUtils.isEmpty(target.getVideoId())) {
            fragment.uploadVideoFile(fragment.movieInfo.getRecordKey());
        } else {
            fragment.reserveVideo(target);
        }
    }
}
