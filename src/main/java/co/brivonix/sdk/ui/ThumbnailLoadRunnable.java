/*
 * Opens the file at path with MediaMetadataRetriever and parses its duration metadata. The
 * listener is called exactly once per run, even when reading fails, so the caller always gets an
 * answer. The fragment field is not used by run.
 */
package co.brivonix.sdk.ui;

import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;

import java.io.IOException;

/**
 * Reads the movie's duration in milliseconds and hands it to the listener, or -1 when the file
 * can't be read.
 */
class ThumbnailLoadRunnable implements Runnable {

    @NonNull
    final UploadMovieFragment fragment;

    @NonNull
    private final UploadMovieFragment.ThumbnailIndexListener listener;

    @NonNull
    private final String path;

    ThumbnailLoadRunnable(
            @NonNull UploadMovieFragment fragment,
            @NonNull UploadMovieFragment.ThumbnailIndexListener listener,
            @NonNull String path) {
        this.fragment = fragment;
        this.listener = listener;
        this.path = path;
    }

    @Override
    public void run() {
        int durationMs = -1;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // When the key is missing, extractMetadata returns null and parseInt throws
            // NumberFormatException, a RuntimeException, so the value stays -1.
            durationMs = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
        }
        // Called on whichever thread runs this runnable; there is no switch to the UI thread here.
        listener.onDurationRead(durationMs);
    }
}
