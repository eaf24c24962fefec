/*
 * Profile-editing screen shown before a competition challenge, where the player edits a name of at
 * most 30 characters and picks an icon. showChallengeDialog asks for confirmation, and request
 * code 2 returning RESULT_OK starts submitProfile, which uploads the changes with postProfile
 * before the competition is fetched and the popup moves to ChallengeFragment. The listeners and
 * runnables in this package call back into its package-private members and reach the UI thread
 * through the fragment's activity. Two changed flags decide what is sent, and they survive
 * recreation through onSaveInstanceState and onCreate.
 */
package co.brivonix.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.brivonix.sdk.Rankers;
import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.ui.image.BitmapUtils;
import co.brivonix.sdk.ui.image.ResourceIds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UpdateProfileFragment extends Fragment {

    /**
     * Current text of the name field, kept up to date by NameTextWatcher.
     */
    String playerName;
    /**
     * Server location of the current icon, fetched in onCreateView when no local image URI is set.
     */
    private String profileImageSrc;
    /**
     * Local image picked by the player; set only after it decoded and was displayed, and used as
     * the upload source.
     */
    private Uri profileImageUri;
    /**
     * True once the name field was edited; only then is player_name sent.
     */
    boolean playerNameChanged;
    /**
     * True once a picked image was shown; only then is the icon decoded again and uploaded.
     */
    private boolean profileImageChanged;
    private TextView restCountView;
    private ImageView iconView;

    /**
     * Fallback image URI that onActivityResult reads when the picker result has no data intent.
     */
    Uri pendingImageUri;

    /**
     * Keys match those read in onCreate, which reads this bundle back in place of the arguments
     * when the screen is restored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("EXTRA_PLAYER_NAME_STRING", playerName);
        outState.putString("EXTRA_PROF_IMG_SRC_STRING", profileImageSrc);
        // The URI is written only when set; onCreate reads a missing key as null.
        if (profileImageUri != null) outState.putString("EXTRA_PROF_IMG_URI_STRING", profileImageUri.toString());
        outState.putBoolean("EXTRA_PLAYER_NAME_CHANGED_BOOLEAN", playerNameChanged);
        outState.putBoolean("EXTRA_PROF_IMG_SRC_CHANGED_BOOLEAN", profileImageChanged);
    }

    /**
     * Arguments are required on first creation: getArguments() returning null would throw here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state replaces the arguments entirely, so edits and changed flags survive
        // recreation instead of being reset to the initial values.
        Bundle arguments = savedInstanceState != null ? savedInstanceState : getArguments();
        playerName = arguments.getString("EXTRA_PLAYER_NAME_STRING");
        profileImageSrc = arguments.getString("EXTRA_PROF_IMG_SRC_STRING");
        String imageUriString = arguments.getString("EXTRA_PROF_IMG_URI_STRING", null);
        profileImageUri = imageUriString != null ? Uri.parse(imageUriString) : null;
        // Both flags default to false, as on a first creation from arguments that do not set them.
        playerNameChanged = arguments.getBoolean("EXTRA_PLAYER_NAME_CHANGED_BOOLEAN", false);
        profileImageChanged = arguments.getBoolean("EXTRA_PROF_IMG_SRC_CHANGED_BOOLEAN", false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "InflateParams"})
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.getLayoutId(getContext(), "rankers_sdk_update_profile_fragment"), null, false);

        restCountView = (TextView) view.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_update_profile_fragment_player_name_rest_count_text"));
        // The counter starts from the initial name; for example, a 4-character name shows 26.
        updateRestCount(playerName);

        EditText playerNameView = (EditText) view.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_update_profile_fragment_player_name_edit_text"));
        playerNameView.setText(playerName);
        // The watcher is attached after setText, so filling in the initial name does not mark it
        // as changed.
        playerNameView.addTextChangedListener(new NameTextWatcher(UpdateProfileFragment.this));

        iconView = (ImageView) view.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_update_profile_fragment_icon_image"));
        // A locally picked image takes precedence over the server icon, so a restored screen keeps
        // the player's unsaved choice.
        if (profileImageUri != null) {
            iconView.setImageURI(profileImageUri);
        } else {
            WeakReference<ImageView> iconRef = new WeakReference<>(iconView);
            // Otherwise the icon is downloaded from profileImageSrc and applied by
            // IconLoadCallback when it arrives.
            APIClient.getInstance().getBytes(profileImageSrc, new IconLoadCallback(UpdateProfileFragment.this, iconRef));
        }

        view.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_update_profile_fragment_icon_area")).setOnClickListener(new IconAreaClickListener(UpdateProfileFragment.this));
        Button submitButton = (Button) view.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_update_profile_fragment_challenge_button"));
        submitButton.setOnClickListener(new ChallengeClickListener(UpdateProfileFragment.this));

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the image picker result; a cancelled pick leaves the current icon and
        // flags as they were.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }

            Uri pickedImageUri = data != null ? data.getData() : pendingImageUri;
            if (pickedImageUri == null) {
                Bundle args = new Bundle();
                args.putString("EXTRA_MESSAGE_STRING", "画像を取得できませんでした");
                MessageDialogFragment fragment = new MessageDialogFragment();
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), MessageDialogFragment.class.getSimpleName());
                return;
            }

            Bitmap src = null;
            try {
                // Decoded with 256 by 256 passed as bounds, for display; submitProfile decodes the
                // same URI again with 512.
                src = BitmapUtils.decodeUri(getActivity(), pickedImageUri, 256, 256);
                if (src == null) {
                    Bundle args = new Bundle();
                    args.putString("EXTRA_MESSAGE_STRING", "画像の変換に失敗しました");
                    MessageDialogFragment fragment = new MessageDialogFragment();
                    fragment.setArguments(args);
                    fragment.show(getFragmentManager(), MessageDialogFragment.class.getSimpleName());
                    return;
                }
                // If either the decode or the circle conversion fails, a message is shown and the
                // method returns before the URI and flag are updated.
                Bitmap converted = BitmapUtils.toCircle(src);
                if (converted == null) {
                    Bundle args = new Bundle();
                    args.putString("EXTRA_MESSAGE_STRING", "画像の変換に失敗しました");
                    MessageDialogFragment fragment = new MessageDialogFragment();
                    fragment.setArguments(args);
                    fragment.show(getFragmentManager(), MessageDialogFragment.class.getSimpleName());
                    return;
                }
                iconView.setImageBitmap(converted);

                profileImageUri = pickedImageUri;
                profileImageChanged = true;

            } finally {
                if (src != null) {
                    // src is recycled on every exit from the try, success or failure; the view
                    // holds the converted bitmap.
                    src.recycle();
                }
            }
        }

        if (requestCode == 2) { // ChallengeConfirmDialogFragment OK
            if (resultCode == Activity.RESULT_OK) {
                submitProfile();
            }
        }

        // Request code 0 with RESULT_OK closes the whole activity.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                Activity activity = getActivity();
                if (activity != null) activity.finish();
            }
        }
    }

    public void showChallengeDialog() {
        ChallengeConfirmDialogFragment fragment = new ChallengeConfirmDialogFragment();
        // Targets this fragment with request code 2, which onActivityResult answers with
        // submitProfile on RESULT_OK.
        fragment.setTargetFragment(UpdateProfileFragment.this, 2);
        fragment.show(getFragmentManager(), ChallengeConfirmDialogFragment.class.getSimpleName());
    }

    /**
     * Checks and uploads the edited profile, or, when nothing changed, goes straight to
     * fetchCompetition. Each failure shows a MessageDialogFragment and returns without calling the
     * API; the upload result goes to ProfileUpdateListener.
     */
    final void submitProfile() {

        // vvvvvvvvvv KEYBOARD CLOSE vvvvvvvvvv
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, so it is gone whether the submit goes ahead, fails a check
        // or skips the upload.
        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // ^^^^^^^^^^ KEYBOARD CLOSE ^^^^^^^^^^

        if (!playerNameChanged && !profileImageChanged) {
            fetchCompetition();
            return;
        }

        // vvvvvvvvvv NAME CHECK vvvvvvvvvv
        if (TextUtils.isEmpty(playerName)) {
            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_STRING", "ユーザー名を入力して下さい");
            MessageDialogFragment fragment = new MessageDialogFragment();
            fragment.setArguments(args);
            fragment.show(getFragmentManager(), MessageDialogFragment.class.getSimpleName());
            return;
        }
        // The limit matches updateRestCount: a 31-character name shows -1 there and is rejected
        // here, while exactly 30 passes.
        if (30 < playerName.length()) {
            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_STRING", "ユーザー名が長すぎます");
            MessageDialogFragment fragment = new MessageDialogFragment();
            fragment.setArguments(args);
            fragment.show(getFragmentManager(), MessageDialogFragment.class.getSimpleName());
            return;
        }
        // ^^^^^^^^^^ NAME CHECK ^^^^^^^^^^

        List<Pair<String, String>> fields = new ArrayList<>();
        // The login token is always sent; the name and the image are sent only when their flags
        // are set.
        fields.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(getContext())));

        if (playerNameChanged) {
            fields.add(new Pair<>("player_name", playerName));
        }

        byte[] imageBuffer = null;
        if (profileImageChanged) {
            Bitmap iconImage = null;
            ByteArrayOutputStream baos = null;
            try {
                // Decoded again from the picked URI with 512 by 512 bounds and encoded as PNG, so
                // the upload is not the circle bitmap shown on screen.
                iconImage = BitmapUtils.decodeUri(getActivity(), profileImageUri, 512, 512);
                if (iconImage == null) {
                    Bundle args = new Bundle();
                    args.putString("EXTRA_MESSAGE_STRING", "画像の変換に失敗しました");
                    MessageDialogFragment fragment = new MessageDialogFragment();
                    fragment.setArguments(args);
                    fragment.show(getFragmentManager(), MessageDialogFragment.class.getSimpleName());
                    return;
                }
                baos = new ByteArrayOutputStream();
                iconImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
                imageBuffer = baos.toByteArray();
                baos.close();

            } catch (IOException e) {
                e.printStackTrace();
                Bundle args = new Bundle();
                args.putString("EXTRA_MESSAGE_STRING", "画像の変換に失敗しました");
                MessageDialogFragment fragment = new MessageDialogFragment();
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), MessageDialogFragment.class.getSimpleName());
                return;
            } finally {
                // The stream is closed and the bitmap recycled on every exit, including the early
                // return when decoding fails.
                if (baos != null)
                    try { baos.close(); } catch (IOException e) { e.printStackTrace(); }
                if (iconImage != null)
                    iconImage.recycle();
            }
            if (imageBuffer == null) {
                Bundle args = new Bundle();
                args.putString("EXTRA_MESSAGE_STRING", "画像の変換に失敗しました");
                MessageDialogFragment fragment = new MessageDialogFragment();
                fragment.setArguments(args);
                fragment.show(getFragmentManager(), MessageDialogFragment.class.getSimpleName());
                return;
            }
        }

        // imageBuffer stays null when the image did not change.
        APIClient.getInstance().postProfile(getContext(), fields, imageBuffer, "player_icon_image", new ProfileUpdateListener(UpdateProfileFragment.this));
    }

    /**
     * Shows how many of the 30 allowed characters remain, for example 30 - 12 = 18 for a
     * 12-character name; the number goes negative past the limit.
     */
    final void updateRestCount(@NonNull String playerName) {
        restCountView.setText(String.valueOf(30 - playerName.length()));
    }

    /**
     * Requests the competition data; CompetitionListener stores the result and switches to
     * ChallengeFragment. Returns at once when the fragment has no context.
     */
    final void fetchCompetition() {

        Context context = getContext();
        if (context == null) {
            return;
        }

        List<Pair<String, String>> fields = new ArrayList<>();
        fields.add(new Pair<>("sdk_urlscheme", SdkManager.getInstance().getSdkUrlScheme(context)));
        // The login token and the app version are each added only when non-null; the URL scheme is
        // always sent.
        if (SdkManager.getInstance().getLoginToken(getContext()) != null)
            fields.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(context)));
        if (Rankers.getInstance().appVersion(context) != null)
            fields.add(new Pair<>("app_version", String.valueOf(Rankers.getInstance().appVersion(context))));

        APIClient.getInstance().getCompetition(getContext(), fields, new CompetitionListener(UpdateProfileFragment.this));
    }

    /**
     * Runs the dialog runnable at once on the main thread and posts it through the activity from
     * any other thread; with no activity nothing is shown.
     */
    final void showError(@Nullable JSONObject json, @Nullable Exception exception, int requestCode) {
        final FragmentActivity activity = getActivity();
        if (activity == null)
            return;

        // NOTE: UIスレッドでの実行を保証
        Runnable r = new ProfileErrorDialogRunnable(UpdateProfileFragment.this, exception, json, requestCode);
        Thread mainThread = Looper.getMainLooper().getThread();
        Thread currentThread = Thread.currentThread();
        if (currentThread.equals(mainThread)) {
            r.run();
        } else {
            activity.runOnUiThread(r);
        }
    }

    /**
     * Error dialog without a request code; -1 tells ProfileErrorDialogRunnable to leave the code
     * out.
     */
    final void showError(@Nullable JSONObject json, @Nullable Exception exception) {
        showError(json, exception, -1);
    }

    final void fetchMaintenanceMessage() {
        // MaintenanceListener fetches the maintenance window and shows it as a dialog.
        APIClient.getInstance().getMaintenanceMessage(getContext(), new MaintenanceListener(UpdateProfileFragment.this));
    }

    /**
     * Alert dialog showing the EXTRA_MESSAGE_STRING argument with a single OK button that just
     * closes it.
     */
    public static class MessageDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // getArguments() must be non-null here, so callers set arguments before calling show.
            String message = getArguments().getString("EXTRA_MESSAGE_STRING", null);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DismissClickListener(MessageDialogFragment.this));
            return builder.create();
        }
    }

    /**
     * Confirmation dialog asking whether to update the name and icon and enter the competition;
     * showChallengeDialog shows it, targeted at the profile fragment with request code 2.
     */
    public static class ChallengeConfirmDialogFragment extends DialogFragment {

        /**
         * Public no-argument constructor, which the framework uses to recreate the dialog fragment
         * after a configuration change.
         */
        public ChallengeConfirmDialogFragment() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("ユーザ名とアイコンを更新し、大会にチャレンジしますか？");
            builder.setPositiveButton("OK", new RetryDialogClickListener(ChallengeConfirmDialogFragment.this));
            builder.setNegativeButton("キャンセル", new NoopDialogClickListener(ChallengeConfirmDialogFragment.this));
            return builder.create();
        }
    }
}
