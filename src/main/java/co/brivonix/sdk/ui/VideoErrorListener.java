/*
 * Handles a playback error by logging the known what and extra codes it carries. It then shows a
 * MovieErrorDialogFragment aimed at the player fragment with request code 1, so pressing OK closes
 * the player.
 */
package co.brivonix.sdk.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import co.brivonix.sdk.log.SdkLog;

class VideoErrorListener implements MediaPlayer.OnErrorListener {

    final VideoSetupRunnable owner;

    VideoErrorListener(VideoSetupRunnable owner) {
        this.owner = owner;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // what and extra are checked separately; values that match no case log nothing, but the
        // dialog is still shown.
        if (MediaPlayer.MEDIA_ERROR_UNKNOWN == what) {
            // MEDIA_ERROR_UNKNOWN
            SdkLog.debug(MoviePlayerFragment.TAG, "what : MEDIA_ERROR_UNKNOWN");
        } else if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
            // MEDIA_ERROR_SERVER_DIED
            SdkLog.debug(MoviePlayerFragment.TAG, "what : MEDIA_ERROR_SERVER_DIED");
        }

        // The extra chain stops at the first match, so at most one extra line is logged per error.
        if (MediaPlayer.MEDIA_ERROR_IO == extra) {
            // MEDIA_ERROR_IO
            SdkLog.debug(MoviePlayerFragment.TAG, "extra : MEDIA_ERROR_IO");
        } else if (MediaPlayer.MEDIA_ERROR_MALFORMED == extra) {
            // MEDIA_ERROR_MALFORMED
            SdkLog.debug(MoviePlayerFragment.TAG, "extra : MEDIA_ERROR_MALFORMED");
        } else if (MediaPlayer.MEDIA_ERROR_UNSUPPORTED == extra) {
            // MEDIA_ERROR_UNSUPPORTED
            SdkLog.debug(MoviePlayerFragment.TAG, "extra : MEDIA_ERROR_UNSUPPORTED");
        } else if (MediaPlayer.MEDIA_ERROR_TIMED_OUT == extra) {
            // MEDIA_ERROR_TIMED_OUT
            SdkLog.debug(MoviePlayerFragment.TAG, "extra : MEDIA_ERROR_TIMED_OUT");
        } else if (Integer.MIN_VALUE == extra) {
            // MEDIA_ERROR_SYSTEM
            SdkLog.debug(MoviePlayerFragment.TAG, "extra : MEDIA_ERROR_SYSTEM");
        }

        Bundle dialogArgs = new Bundle();
        dialogArgs.putString("EXTRA_MESSAGE_STRING", "\u30a8\u30e9\u30fc\u304c\u767a\u751f\u3057\u307e\u3057\u305f\u3002");

        MoviePlayerFragment.MovieErrorDialogFragment f = new MoviePlayerFragment.MovieErrorDialogFragment();
        f.setArguments(dialogArgs);
        // Request code 1 is the code MoviePlayerFragment.onActivityResult answers by popping the
        // back stack.
        f.setTargetFragment(owner.fragment, 1);

        // Nothing is shown once the fragment is detached, since getActivity() returns null.
        FragmentActivity activity = owner.fragment.getActivity();
        if (activity != null) {
            f.show(
                    activity.getSupportFragmentManager(),
                    MoviePlayerFragment.MovieErrorDialogFragment.class.getSimpleName()
            );
        }

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener and the player is not popped before OK is pressed.
        return true;
    }
}
