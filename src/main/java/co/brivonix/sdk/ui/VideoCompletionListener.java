/*
 * When playback finishes, schedules PopBackStackRunnable on the UI thread to leave the player. If
 * the player fragment is already detached, nothing is scheduled.
 */
package co.brivonix.sdk.ui;

import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final VideoSetupRunnable owner;

    VideoCompletionListener(VideoSetupRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        FragmentActivity activity = owner.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(new PopBackStackRunnable(this));
        }
    }
}
