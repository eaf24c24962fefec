/*
 * Runs on a background thread started by extractThumbnail. It decodes a frame near the middle of
 * the movie and posts it to ThumbnailImageSetter on the UI thread, which reads the fragment
 * through this object's fragment field.
 */
package co.brivonix.sdk.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;

/**
 * A runnable class that extracts a frame from the middle of the movie.
 */

class ThumbnailExtractor implements Runnable {
    
    @NonNull
    final UploadMovieFragment fragment;
    
    @NonNull
    private final String filePath;
    
    private final long durationMs;
    
    ThumbnailExtractor(
            @NonNull UploadMovieFragment fragment,
            @NonNull String filePath,
            long durationMs) {
        this.fragment = fragment;
        this.filePath = filePath;
        this.durationMs = durationMs;
    }
    
    @Override
    public void run() {
        // Example: durationMs 10000 requests the frame at 5000000 µs, and OPTION_PREVIOUS_SYNC
        // takes the sync frame at or before that time.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // If the retriever rejects the path, the task ends and nothing is posted.
            retriever.setDataSource(filePath);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return;
        }
        // half of the duration, in microseconds
        final Bitmap bitmap = retriever.getFrameAtTime(durationMs * 1000 / 2, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        
        final Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new ThumbnailImageSetter(this, bitmap));
        }
    }
}
