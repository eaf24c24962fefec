/*
 * Shows a recorded competition movie's rank and thumbnail and lets the user upload it.
 * onCreateView loads the RecordInfo named in the arguments and falls back to ChallengeFragment
 * when the record or its rank or file path is missing. Otherwise it wires the listeners, starts
 * thumbnail loading and registers for LobiRecorder upload events. startUpload signs in first if
 * needed, then uploads the file or reserves a video that is already uploaded. Helper classes in
 * this package use the package-visible fields, and the resumed and uploadFinished flags together
 * decide when completion leads to ChallengeFragment.
 */
package co.brivonix.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.RecordInfo;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.recording.LobiRecorder;
import co.brivonix.sdk.ui.image.ResourceIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The warning is suppressed because the layout is inflated with a null root.
 */
@SuppressLint("InflateParams")
public class UploadMovieFragment extends Fragment {
    
    RecordInfo movieInfo;
    
    /**
     * Disabled by startUpload and while an upload is in progress. In this code it is re-enabled
     * only by ErrorDialogShowRunnable.
     */
    Button uploadButton;
    /**
     * Its max is maxIndex + 1 and its progress is the current index. For example, maxIndex 4 gives
     * a bar of 5 steps.
     */
    ProgressBar progressBar;
    /**
     * Set by UploadCompletedRunnable and read in onResume, so a completion that arrives while the
     * fragment is paused still leads to ChallengeFragment.
     */
    boolean uploadFinished = false;
    /**
     * True between onResume and onPause. ShowPopupClickListener also clears it before opening the
     * player.
     */
    boolean resumed = false;
    
    private View closeButtonArea;
    private View thumbnailArea;
    
    private View.OnClickListener closeListener = new UploadCloseClickListener(this);
    private View.OnClickListener thumbnailListener = new ShowPopupClickListener(this);
    private View.OnClickListener uploadListener = new UploadClickListener(this);
    
    /**
     * Registered with LobiRecorder in onCreateView and unregistered in onDestroy.
     */
    private final LobiRecorder.UploadListener uploadCallback = new MovieUploadListener(this);


    @Override
    public void onDestroy() {
        super.onDestroy();
        
        String label = SdkManager.getInstance().getLabel();
        
        // The label is cleared unless the record it names is still uploading, so an upload in
        // progress keeps its label after this screen is destroyed.
        if (!SdkManager.getInstance().loadRecordInfo(getActivity(), label).getUploading()){
            SdkManager.getInstance().setLabel(null);
        }

        // Stops the recorder from calling back into a destroyed fragment.
        LobiRecorder.getInstance().setListener(null);
    }
    
    static final String logTag = UploadMovieFragment.class.getSimpleName();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View ret = inflater.inflate(ResourceIds.getLayoutId(getContext(), "rankers_sdk_upload_movie_fragment"), null, false);
        
        String filename = null;
        Bundle args = getArguments();
        if (args != null) {
            filename = args.getString("EXTRA_UPLOAD_MOVIE_FILE_NAME_STRING");
        }
        
        movieInfo = SdkManager.getInstance().loadRecordInfo(getContext(), filename);

        // Without a record, rank or file path the screen cannot be shown, so it is replaced with
        // ChallengeFragment at once. The inflated view is still returned.
        if (movieInfo == null || movieInfo.getRank() == null || movieInfo.getFilePath() == null) {
            SdkManager.getInstance().setLabel(null);
            ChallengeFragment fragment = new ChallengeFragment();
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(ResourceIds.getViewId(getActivity(), "rankers_sdk_rankers_popup_activity_root_view_group"), fragment, ChallengeFragment.class.getSimpleName());
            ft.commit();

            SdkManager.getInstance().setLabel(null);

        } else {

            closeButtonArea = ret.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_action_bar_close_button_area"));
            // Trace.assertFalse gets the failure condition, true when the view is missing.
            Trace.assertFalse("R.id.rankers_sdk_action_bar_close_button_area not found", closeButtonArea == null);
            closeButtonArea.setOnClickListener(closeListener);

            thumbnailArea = ret.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_upload_movie_thumbnail_area"));
            Trace.assertFalse("R.id.rankers_sdk_upload_movie_thumbnail_area not found", thumbnailArea == null);
            thumbnailArea.setOnClickListener(thumbnailListener);

            final String path = movieInfo.getFilePath();
            // The handler receives the movie duration in the background and then starts frame
            // extraction for the same path.
            loadThumbnail(path, new ThumbnailIndexHandler(this, path));

            final TextView rankText = (TextView) ret.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_upload_movie_rank_text"));
            Trace.assertFalse("R.id.rankers_sdk_upload_movie_rank_text not found", rankText == null);
            // The null rank case was already routed away above, so %d gets a value.
            rankText.setText(String.format("あなたのスコアは現在%d位です", movieInfo.getRank()));

            uploadButton = (Button) ret.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_upload_movie_button"));
            Trace.assertFalse("R.id.rankers_sdk_challenge_button not found", uploadButton == null);
            uploadButton.setOnClickListener(uploadListener);

            progressBar = (ProgressBar) ret.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_upload_movie_progress"));
            Trace.assertFalse("R.id.rankers_sdk_upload_movie_progress not found", progressBar == null);

            // For a record already marked as uploading, the bar is restored from the recorder's
            // indices and the button stays disabled.
            if (movieInfo.getUploading()) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(LobiRecorder.getInstance().getMaxIndex() + 1);
                progressBar.setProgress(LobiRecorder.getInstance().getCurrentIndex());
                uploadButton.setEnabled(false);
            }

            // Registered last, after progressBar is set, because progress updates write to it.
            LobiRecorder.getInstance().setListener(uploadCallback);
        }
        
        return ret;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only request code 1 together with RESULT_OK switches to ChallengeFragment here.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ChallengeFragment fragment = new ChallengeFragment();
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(ResourceIds.getViewId(activity, "rankers_sdk_rankers_popup_activity_root_view_group"), fragment, ChallengeFragment.class.getSimpleName());
                ft.commit();
            }
            
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // resumed is set first, so a completion recorded while paused triggers the switch at this
        // point.
        if (uploadFinished) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ChallengeFragment fragment = new ChallengeFragment();
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(ResourceIds.getViewId(activity, "rankers_sdk_rankers_popup_activity_root_view_group"), fragment, ChallengeFragment.class.getSimpleName());
                ft.commit();
            }
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }
    
    /**
     * The button is disabled at once to block double taps. ResolveUploadRunnable runs only after a
     * successful sign-up, or right away on this thread when the user is already signed in.
     */
    final void startUpload() {
        uploadButton.setEnabled(false);
        
        Runnable onSuccess = new ResolveUploadRunnable(this);
        
        if (!LobiRecorder.isSignedIn()) {
            LobiRecorder.signup(new UploadActionCallback(this, onSuccess));
        } else {
            onSuccess.run();
        }
    }
    
    void uploadVideoFile(@NonNull String filename) {
        // UploadResponseCallback saves the returned video id and then calls reserveVideo.
        LobiRecorder.postMovieMeta("大会の動画", "", APIClient.getInstance().lobiVideoUploadCallbackUrl().toString(), new UploadResponseCallback(this, filename));
    }
    
    /**
     * The parameter hides the movieInfo field, so the ids of the given record are sent. Nothing is
     * sent while the fragment is detached.
     */
    void reserveVideo(@NonNull RecordInfo movieInfo) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            List<Pair<String, String>> queryItems = new ArrayList<>();
            queryItems.add(Pair.create("sdk_login_token", SdkManager.getInstance().getLoginToken(activity)));
            queryItems.add(Pair.create("sdk_challenge_token", SdkManager.getInstance().getPayload()));
            queryItems.add(Pair.create("competition_id", movieInfo.getCompetitionId()));
            queryItems.add(Pair.create("video_id", movieInfo.getVideoId()));
            final WeakReference<UploadMovieFragment> weak = new WeakReference<>(this);
            APIClient.getInstance().postReserveVideo(activity, queryItems, new ReserveVideoCallback(this, weak, movieInfo));
        }
    }
    
    public interface ThumbnailIndexListener {
        
        void onDurationRead(int durationMs);
    }
    
    public void loadThumbnail(final String path, final ThumbnailIndexListener listener) {
        // Each call creates a new single-thread executor, so every thumbnail load runs on its own
        // background thread, which ends once the load is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new ThumbnailLoadRunnable(this, listener, path));
        executor.shutdown();

    }
    
    /**
     * Uses the same one-shot executor pattern as loadThumbnail, and the extractor posts its frame
     * back to the UI thread.
     */
    final void extractThumbnail(final String path, long durationMs) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new ThumbnailExtractor(this, path, durationMs));
        executor.shutdown();
    }
    
    
    /**
     * Dialogs must be shown from the UI thread, so the runnable runs directly on the main thread
     * and is posted there from any other thread.
     */
    private final void showApiError(@Nullable final JSONObject json, @Nullable final Exception exception, final int requestCode) {
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            Runnable r = new UploadErrorDialogRunnable(this, exception, json, requestCode);
            if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                r.run();
            } else {
                activity.runOnUiThread(r);
            }
        }
    }
    
    final void showApiErrorNoRequest(@Nullable JSONObject json, @Nullable Exception exception) {
        // A request code of -1 shows the dialog with no target fragment and none in its arguments.
        showApiError(json, exception, -1);
    }
    
    final void fetchMaintenanceMessage() {
        APIClient.getInstance().getMaintenanceMessage(getContext(), new MaintenanceMessageCallback(this));
    }
    
    /**
     * Public and static so the fragment manager can recreate it. All of its state travels in the
     * arguments, which every caller here sets before show.
     */
    public static class ErrorDialogFragment extends DialogFragment {
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            String message = args.getString("EXTRA_MESSAGE_STRING", null);
            // Reads -1 when no request code was stored, and the OK listener gets that value
            // unchanged.
            int requestCode = args.getInt("EXTRA_REQUEST_CODE_INT", -1);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton("OK", new ErrorDialogOkClickListener(this, requestCode));
            
            return builder.create();
        }
    }
    
}
