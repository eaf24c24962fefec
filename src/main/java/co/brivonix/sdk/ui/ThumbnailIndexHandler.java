package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;

/**
 * A handler class that starts extracting the thumbnail once a valid position is known.
 */

class ThumbnailIndexHandler implements UploadMovieFragment.ThumbnailIndexListener {
    
    @NonNull
    private final UploadMovieFragment fragment;
    
    @NonNull
    private final String fileName;
    
    /**
     * Holds the file path, not a name; the path is handed on as the source for frame extraction.
     */
    ThumbnailIndexHandler(
            @NonNull UploadMovieFragment fragment,
            @NonNull String fileName) {
        this.fragment = fragment;
        this.fileName = fileName;
    }
    
    @Override
    public void onIndexSelected(int index) {
        // Negative indices are ignored and no thumbnail is extracted.
        if (index >= 0) {
            fragment.extractThumbnail(fileName, index);
        }
    }
}
