/*
 * Applies one progress event to the fragment's bar on the UI thread, using the same max of
 * maxIndex + 1 as onCreateView. For example, maxIndex 9 and currentIndex 3 show 3 of 10. It relies
 * on onCreateView having set progressBar.
 */
package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;

/**
 * A runnable class that updates the upload progress bar.
 */

class UploadProgressUpdater implements Runnable {
    
    @NonNull
    private final MovieUploadListener listener;
    private final int maxIndex;
    private final int currentIndex;
    
    UploadProgressUpdater(
            @NonNull MovieUploadListener listener,
            int maxIndex,
            int currentIndex) {
        this.listener = listener;
        this.maxIndex = maxIndex;
        this.currentIndex = currentIndex;
    }
    
    @Override
    public void run() {
        listener.fragment.progressBar.setMax(maxIndex + 1);
        listener.fragment.progressBar.setProgress(currentIndex);
    }
}
