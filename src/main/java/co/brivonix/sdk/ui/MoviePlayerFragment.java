/*
 * Plays one video from a URI passed in the arguments under EXTRA_VIDEO_URI_STRING. If the key is
 * absent or its value is empty, it shows a MovieErrorDialogFragment targeted at itself with
 * request code 1 instead. Otherwise it posts a VideoSetupRunnable that wires up the VideoView and
 * its listeners. The playback position is saved in onPause and restored in onResume. Request code
 * 1 with BUTTON_POSITIVE, sent when the error dialog's OK is pressed, pops the back stack to close
 * the player.
 */
package co.brivonix.sdk.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import java.lang.ref.WeakReference;

import co.brivonix.sdk.log.SdkLog;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.ui.image.ResourceIds;

@SuppressLint("InflateParams")
public class MoviePlayerFragment extends Fragment {

    static final String TAG = MoviePlayerFragment.class.getSimpleName();

    /**
     * Stays null when no video is played, which onPause and onResume check.
     */
    private VideoView videoView;

    /**
     * Milliseconds from getCurrentPosition; it stays 0 until the first pause, so the first
     * onResume seeks to the start.
     */
    private int position = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIds.getLayoutId(getContext(), "rankers_sdk_movie_player_fragment"), null, false);

        Bundle args = getArguments();

        if (!args.containsKey("EXTRA_VIDEO_URI_STRING")) {
            SdkLog.debug(TAG, "`EXTRA_VIDEO_URI_STRING` is not contain in args");
            Bundle dialogArgs = new Bundle();
            dialogArgs.putString("EXTRA_MESSAGE_STRING", "\u518d\u751f\u3067\u304d\u308b\u52d5\u753b\u304c\u3042\u308a\u307e\u305b\u3093\u3002");

            MovieErrorDialogFragment f = new MovieErrorDialogFragment();
            f.setArguments(dialogArgs);
            // Request code 1 is the code that onActivityResult below answers by popping the back
            // stack.
            f.setTargetFragment(this, 1);

            f.show(
                    getActivity().getSupportFragmentManager(),
                    MovieErrorDialogFragment.class.getSimpleName()
            );
        } else {
            String videoUri = args.getString("EXTRA_VIDEO_URI_STRING");
            if (TextUtils.isEmpty(videoUri)) {
                SdkLog.debug(TAG, "`EXTRA_VIDEO_URI_STRING` is empty string");
                Bundle dialogArgs = new Bundle();
                dialogArgs.putString("EXTRA_MESSAGE_STRING", "\u518d\u751f\u3067\u304d\u308b\u52d5\u753b\u304c\u3042\u308a\u307e\u305b\u3093\u3002");

                MovieErrorDialogFragment f = new MovieErrorDialogFragment();
                f.setArguments(dialogArgs);
                f.setTargetFragment(this, 1);

                f.show(
                        getActivity().getSupportFragmentManager(),
                        MovieErrorDialogFragment.class.getSimpleName()
                );
            } else {
                View progress = root.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_movie_player_progress"));
                Trace.assertFalse("R.id.rankers_sdk_movie_player_progress not found", progress == null);

                videoView = (VideoView) root.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_movie_player_video"));
                Trace.assertFalse("R.id.rankers_sdk_movie_player_video not found", videoView == null);

                // Only weak references reach the runnables, and each later task checks for a
                // cleared reference before using a view.
                WeakReference<View> wrProgress = new WeakReference<> (progress);
                WeakReference<VideoView> wrVideoView = new WeakReference<> (videoView);

                // Setup is posted to the video view's message queue, so it runs after onCreateView
                // returns.
                videoView.post(new VideoSetupRunnable(this, wrVideoView, wrProgress, videoUri));
            }
        }

        return root;
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoView != null) {
            videoView.pause();
            // Pausing first fixes the position that onResume seeks back to.
            position = videoView.getCurrentPosition();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoView != null) {
            videoView.seekTo(position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 1 with a positive result closes the player; other results are ignored.
        if (requestCode == 1 && resultCode == DialogInterface.BUTTON_POSITIVE) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * A modal message dialog whose only button, OK, reports to the target fragment through
     * ErrorOkClickListener.
     */
    public final static class MovieErrorDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();

            // A missing message gives null, and the dialog then shows no message text.
            String message = args.getString("EXTRA_MESSAGE_STRING", null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setCancelable(false);
            // Both the builder and the DialogFragment are made non-cancelable, so back and outside
            // taps do not dismiss it and OK is the only way out.
            setCancelable(false);
            builder.setPositiveButton("OK", new ErrorOkClickListener(this));

            return builder.create();
        }
    }
}
