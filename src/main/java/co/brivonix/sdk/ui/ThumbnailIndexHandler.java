package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;

/**
 * A handler class that starts extracting the thumbnail once a valid position is known.
 */

class ThumbnailIndexHandler implements UploadMovieFragment.ThumbnailIndexListener {
    
    @NonNull
    private final UploadMovieFragment fragment;
    
    @NonNull
    private final String filePath;
    
    /**
     * The path is handed on as the source for frame extraction.
     */
    ThumbnailIndexHandler(
            @NonNull UploadMovieFragment fragment,
            @NonNull String filePath) {
        this.fragment = fragment;
        this.filePath = filePath;
    }
    
    @Override
    public void onDurationRead(int durationMs) {
        // A negative duration is ignored and no thumbnail is extracted.
        if (durationMs >= 0) {
            fragment.extractThumbnail(filePath, durationMs);
        }
    }
}
