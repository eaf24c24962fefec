/*
 * Configures a VideoView for one URI. It attaches a media controller and registers error, prepared
 * and completion listeners, each keeping this object to reach the fragment and the view
 * references. It then sets the URI, which begins preparation.
 */
package co.brivonix.sdk.ui;

import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

class VideoSetupRunnable implements Runnable {

    final WeakReference videoRef;

    final WeakReference progressRef;

    final String uri;

    final MoviePlayerFragment fragment;

    VideoSetupRunnable(MoviePlayerFragment fragment, WeakReference videoRef, WeakReference progressRef, String uri) {
        this.fragment = fragment;
        this.videoRef = videoRef;
        this.progressRef = progressRef;
        this.uri = uri;
    }

    @Override
    public void run() {
        VideoView videoView = (VideoView) videoRef.get();

        if (videoView != null) {
            videoView.setMediaController(new MediaController(videoView.getContext()));
            videoView.setOnErrorListener(new VideoErrorListener(this));
            videoView.setOnPreparedListener(new VideoPreparedListener(this));
            videoView.setOnCompletionListener(new VideoCompletionListener(this));
            // The URI is set last, so all listeners are in place before preparation can report
            // back.
            videoView.setVideoURI(Uri.parse(uri));
        }
    }
}
