/*
 * Runs after preparation: hides the progress view and starts the video. Both views are read
 * through the setup runnable's weak references, and any reference that was cleared is skipped.
 */
package co.brivonix.sdk.ui;

import android.view.View;
import android.widget.VideoView;

class VideoStartRunnable implements Runnable {

    final VideoPreparedListener owner;

    VideoStartRunnable(VideoPreparedListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        View progress = (View) owner.owner.progressRef.get();
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }

        VideoView videoView = (VideoView) owner.owner.videoRef.get();
        if (videoView != null) {
            videoView.start();
        }
    }
}
