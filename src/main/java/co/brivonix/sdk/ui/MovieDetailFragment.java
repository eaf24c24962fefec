/*
 * Shows one ranking entry in detail (thumbnail, player icon, rank, name and score) from a RankItem
 * passed in the arguments, and runs the flow for reporting its video. The reason dialog targets
 * this fragment with request code 1, and onActivityResult sends the text it delivers to
 * submitReport. submitReport either posts the report through APIClient or shows
 * ReportErrorDialogFragment. For text that is too long, that dialog carries request code 2, which
 * reopens the reason dialog with the text kept. ReportCallback feeds the server's answer back
 * through notifyReportResult and requestMaintenanceMessage.
 */
package co.brivonix.sdk.ui;

import android.annotation.SuppressLint;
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
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.RankItem;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.ui.image.ImageLoader;
import co.brivonix.sdk.ui.image.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 動画詳細画面
 */
@SuppressLint("InflateParams")
public class MovieDetailFragment extends Fragment {

    /**
     * Both listeners are created with the fragment itself before any view exists, and are attached
     * in onCreateView.
     */
    private View.OnClickListener closeClickListener = new BackClickListener(this);
    private View.OnClickListener thumbnailClickListener = new MoviePlayClickListener(this);
    /**
     * Package-visible. It is set from the arguments in onCreateView and read by submitReport for
     * the player id and video source, so a report can be sent only after the view is created.
     */
    RankItem rankItem;
    private View closeButtonArea;
    private View thumbnailArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments no view is inflated and null is returned, which leaves the fragment
        // with no UI.
        View rootView = null;
        Bundle args = getArguments();
        if (args != null) {
            // The key must hold a Parcelable RankItem; every field shown below is read from it.
            rankItem = args.getParcelable("EXTRA_RANKE_ITEM_PARCELABLE");
            rootView = inflater.inflate(ResourceIds.getLayoutId(getContext(), "rankers_sdk_movie_detail_fragment"), null, false);
            closeButtonArea = rootView.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_action_bar_close_button_area"));
            // Trace asserts a missing view, but the next line still runs and throws on null.
            Trace.assertFalse("R.id.rankers_sdk_action_bar_close_button_area not found", closeButtonArea == null);
            closeButtonArea.setOnClickListener(closeClickListener);
            thumbnailArea = rootView.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_movie_detail_thumbnail_area"));
            Trace.assertFalse("R.id.rankers_sdk_movie_detail_thumbnail_area not found", thumbnailArea == null);
            thumbnailArea.setOnClickListener(thumbnailClickListener);
            ImageView thumbnailView = (ImageView) rootView.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_movie_detail_thumbnail_image"));
            Trace.assertFalse("R.id.rankers_sdk_movie_detail_thumbnail_image not found", thumbnailView == null);
            ImageLoader.load(getActivity(), rankItem.getThumbnailImgSrc(), thumbnailView, false);
            ImageView userIconView = (ImageView) rootView.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_movie_detail_user_icon_image_view"));
            Trace.assertFalse("R.id.rankers_sdk_movie_detail_user_icon_image_view not found", userIconView == null);
            ImageLoader.load(getActivity(), rankItem.getProfImageSrc(), userIconView, true);
            TextView userRanking = (TextView) rootView.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_movie_detail_user_rank_text"));
            Trace.assertFalse("R.id.rankers_sdk_movie_detail_user_rank_text not found", userRanking == null);
            // Renders the integer rank followed by a fixed suffix; for example, rank 3 becomes
            // "3位".
            userRanking.setText(String.format("%d位", rankItem.getPlayerRank()));
            TextView playerNameText = (TextView) rootView.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_movie_detail_user_player_name_text"));
            Trace.assertFalse("R.id.rankers_sdk_movie_detail_user_player_name_text not found", playerNameText == null);
            playerNameText.setText(rankItem.getPlayerName());
            TextView userScoreText = (TextView) rootView.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_movie_detail_user_score_text"));
            Trace.assertFalse("R.id.rankers_sdk_movie_detail_user_score_text not found", userScoreText == null);
            userScoreText.setText(rankItem.getScoreString());
            View reportView = rootView.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_movie_detail_report_movie_text"));
            Trace.assertFalse("R.id.rankers_sdk_movie_detail_report_movie_text not found", reportView == null);
            reportView.setOnClickListener(new ReportButtonClickListener(this));
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 comes from the reason dialog and submits its text. Request code 2 comes
        // from the too-long error dialog and reopens the reason dialog with the rejected text, so
        // the user can shorten it. Other codes are ignored.
        switch (requestCode) {
            case 1: {
                String reportText = intent.getStringExtra("EXTRA_REPORT_TEXT_STRING");
                submitReport(reportText);
                break;
            }
            case 2: {
                String reportText = intent.getStringExtra("EXTRA_REPORT_TEXT_STRING");
                ReportReasonDialogFragment dialog = new ReportReasonDialogFragment();
                Bundle args = new Bundle();
                args.putString("EXTRA_MESSAGE_STRING", "通報理由を入力してください");
                args.putString("EXTRA_REPORT_TEXT_STRING", reportText);
                dialog.setArguments(args);
                // Targeting code 1 again sends the edited text back through case 1, so it is
                // checked once more before sending.
                dialog.setTargetFragment(this, 1);
                dialog.show(getFragmentManager(), ReportReasonDialogFragment.class.getSimpleName());
                break;
            }
        }
    }

    /**
     * Checks the reason before posting. Empty or null text shows an error dialog with no request
     * code. Text over 1000 characters shows a dialog that leads back to editing. Anything else is
     * posted as a report. Example: a 1001-character reason gives a message citing 1000 and 1001
     * with request code 2, while exactly 1000 characters is sent.
     */
    private void submitReport(@NonNull final String reportText) {
        if (TextUtils.isEmpty(reportText)) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ReportErrorDialogFragment dialog = new ReportErrorDialogFragment();
                Bundle args = new Bundle();
                args.putString("EXTRA_MESSAGE_STRING", "通報理由に何も入力されていません");
                dialog.setArguments(args);
                dialog.show(activity.getSupportFragmentManager(), ReportErrorDialogFragment.class.getSimpleName());
            }
        } else if (1000 < reportText.length()) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ReportErrorDialogFragment dialog = new ReportErrorDialogFragment();
                Bundle args = new Bundle();
                args.putString("EXTRA_MESSAGE_STRING", String.format("通報理由は%d文字までです。現在%d文字です。",
                        1000, reportText.length()));
                // ReportErrorDialogFragment reads the request code from its arguments, and the
                // code is also set on the target; the rejected text is kept so it can be offered
                // for editing again.
                args.putInt("EXTRA_REQUEST_CODE_INT", 2);
                args.putString("EXTRA_REPORT_TEXT_STRING", reportText);
                dialog.setArguments(args);
                dialog.setTargetFragment(this, 2);
                dialog.show(activity.getSupportFragmentManager(), ReportErrorDialogFragment.class.getSimpleName());
            }
        } else {
            List<Pair<String, String>> params = new ArrayList<>();
            // The request identifies the video by competition id, player id and video source, and
            // adds the stored login token and the reason text.
            params.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(getContext())));
            params.add(new Pair<>("competition_id", String.valueOf(SdkManager.getInstance().getCompetition().getId())));
            params.add(new Pair<>("player_id", String.valueOf(rankItem.getPlayerId())));
            params.add(new Pair<>("video_src", rankItem.getVideoSrc()));
            params.add(new Pair<>("reason", reportText));
            // The reason text is also given to ReportCallback, so a failed request can return to
            // editing with the text intact.
            APIClient.getInstance().postReportVideo(getContext(), params, new ReportCallback(this, reportText));
        }
    }

    /**
     * ReportCallback calls this on failures. It runs ErrorDialogRunnable on the UI thread, at once
     * if already there and posted otherwise, and does nothing once the fragment has no activity.
     */
    final void notifyReportResult(@Nullable final JSONObject body, @Nullable final Exception exception, final int requestCode, @NonNull final String reportText, @NonNull final Fragment fragment) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Runnable r = new ErrorDialogRunnable(this, exception, body, requestCode, reportText, fragment);
            if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                r.run();
            } else {
                activity.runOnUiThread(r);
            }
        }
    }

    /**
     * ReportCallback calls this when the server reports maintenance; the answer goes to
     * MaintenanceNoticeCallback.
     */
    final void requestMaintenanceMessage() {
        APIClient.getInstance().getMaintenanceMessage(getContext(), new MaintenanceNoticeCallback(this));
    }

    /**
     * Shared dialog for report validation errors and the success notice. A missing request code
     * defaults to -1 and missing report text to an empty string, and both are passed to the OK
     * button's listener.
     */
    public static class ReportErrorDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Bundle args = getArguments();
            final String message = args.getString("EXTRA_MESSAGE_STRING", null);
            final int requestCode = args.getInt("EXTRA_REQUEST_CODE_INT", -1);
            final String reportText = args.getString("EXTRA_REPORT_TEXT_STRING", "");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogResultClickListener(this, requestCode, reportText));

            return builder.create();
        }
    }

    /**
     * Shows a text field filled with any earlier reason. The send button hands that field to
     * ReportSubmitClickListener, and the cancel button uses NoOpClickListener.
     */
    public static final class ReportReasonDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Bundle args = getArguments();
            final String message = args.getString("EXTRA_MESSAGE_STRING", null);
            final String reportText = args.getString("EXTRA_REPORT_TEXT_STRING", null);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            final EditText reason = new EditText(getContext());
            // The field is filled only when text is present, so the dialog opened from the report
            // button starts empty while a reopened one keeps the rejected text.
            if (!TextUtils.isEmpty(reportText)) {
                reason.setText(reportText);
            }
            builder.setView(reason);
            builder.setPositiveButton("送信", new ReportSubmitClickListener(this, reason));
            builder.setNegativeButton("キャンセル", new NoOpClickListener(this));

            return builder.create();
        }
    }
}
