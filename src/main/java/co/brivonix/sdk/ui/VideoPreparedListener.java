/*
 * Once the media is prepared, posts a VideoStartRunnable to the video view's queue to hide the
 * progress view and start playback. A cleared view reference skips this.
 */
package co.brivonix.sdk.ui;

import android.media.MediaPlayer;
import android.widget.VideoView;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    final VideoSetupRunnable owner;

    VideoPreparedListener(VideoSetupRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        VideoView videoView = (VideoView) owner.videoRef.get();

        if (videoView != null) {
            videoView.post(new VideoStartRunnable(this));
        }
    }
}
