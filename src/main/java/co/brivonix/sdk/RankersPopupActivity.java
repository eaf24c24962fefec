/*
 * Hosts the SDK's full-screen popup and picks its first screen from SdkManager state. A pending
 * movie label opens the upload screen, and a stored login token opens either the challenge screen
 * or the competition introduction page. A valid signature starts a bind-token exchange, and
 * otherwise the introduction page is shown. In the bind exchange, requestBindToken asks the server
 * for a token and startBindActivity opens an external activity under Rankers.RESULT_CODE;
 * onActivityResult then signs the returned token and posts it for a login. Every resume refreshes
 * the SDK, and destroying the popup notifies the listener and re-enables SdkManager.
 */
package co.brivonix.sdk;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Pair;

import co.brivonix.sdk.competition.AnalyticsQueue;
import co.brivonix.sdk.competition.PendingAnalytics;
import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.Competition;
import co.brivonix.sdk.ui.IntroWebFragment;
import co.brivonix.sdk.ui.ChallengeFragment;
import co.brivonix.sdk.ui.UpdateProfileFragment;
import co.brivonix.sdk.ui.UploadMovieFragment;
import co.brivonix.sdk.ui.image.ResourceIds;
import co.brivonix.sdk.net.APIClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class RankersPopupActivity extends FragmentActivity {

    /**
     * Shows a message with one OK button; arguments must be set before it is shown, since
     * getArguments is used without a null check.
     */
    public static class MessageDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(@Nullable final Bundle savedInstanceState) {
            final Bundle arguments = this.getArguments();
            final String message = arguments.getString("EXTRA_MESSAGE_STRING", null);
            // A missing request code falls back to -1; the value is handed to DialogResultListener
            // together with this fragment.
            final int requestCode = arguments.getInt("EXTRA_REQUEST_CODE_INT", -1);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setMessage(message);
            builder.setPositiveButton("OK", new DialogResultListener(this, requestCode));
            return builder.create();
        }
    }

    // Lets the popup's response handlers reach the private members below.
    static void requestMaintenanceMessage(final RankersPopupActivity activity, final int result) {
        activity.loadMaintenanceMessage(result);
    }

    static void launchBindActivity(final RankersPopupActivity activity, final String bindToken) {
        activity.startBindActivity(bindToken);
    }

    protected void onDestroy() {
        // The listener is optional; with none registered, the disappear event is dropped.
        if (Rankers.getInstance().getListener() != null) {
            Rankers.getInstance().getListener().onCompetitionDisappear();
        }
        // The next score may open a popup again (RankersSdk.registerScore).
        SdkManager.getInstance().setEnabled(true);
        super.onDestroy();
    }

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(ResourceIds.getLayoutId(this, "rankers_sdk_rankers_popup_activity"));
        final ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // A non-empty label takes precedence over every login state, so a pending movie always
        // opens the upload screen first.
        final String movieFileName = SdkManager.getInstance().getLabel();
        if (!TextUtils.isEmpty(movieFileName)) {
            final Bundle arguments = new Bundle();
            arguments.putString("EXTRA_UPLOAD_MOVIE_FILE_NAME_STRING", movieFileName);
            final UploadMovieFragment fragment = new UploadMovieFragment();
            fragment.setArguments(arguments);
            final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(ResourceIds.getViewId(this, "rankers_sdk_rankers_popup_activity_root_view_group"),
                    fragment, UploadMovieFragment.class.getSimpleName());
            transaction.commit();
        } else if (SdkManager.getInstance().hasLoginToken(this)) {
            final Competition competition = SdkManager.getInstance().getCompetition();
            // The competition is dereferenced without a check, so this branch expects SdkManager
            // to hold one; the welcome flag is kept per competition id.
            if (SdkManager.getInstance().isCompetitionWelcomeShown(this, competition.getId())) {
                final ChallengeFragment challengeFragment = new ChallengeFragment();
                final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.add(ResourceIds.getViewId(this, "rankers_sdk_rankers_popup_activity_root_view_group"),
                        challengeFragment, ChallengeFragment.class.getSimpleName());
                transaction.commit();
            } else {
                // The id is passed as text, e.g. id 42 becomes "42", and the resulting URI is
                // handed to the web fragment as a string argument.
                final Uri contentUri = APIClient.getInstance().introductionUrl(this,
                        String.valueOf(competition.getId()));
                final Bundle arguments = new Bundle();
                arguments.putString("EXTRA_URL_STRING", contentUri.toString());
                final IntroWebFragment introFragment = new IntroWebFragment();
                introFragment.setArguments(arguments);

                final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.add(ResourceIds.getViewId(this, "rankers_sdk_rankers_popup_activity_root_view_group"),
                        introFragment, IntroWebFragment.class.getSimpleName());
                transaction.commit();

                // Records that the user came from the competition button to a new competition's
                // challenge page; only the intro path queues this event.
                final ArrayList<String> events = new ArrayList<>();
                events.add("from_custom_competition_button.to_page_challenge_new_competition");
                final PendingAnalytics analytics = new PendingAnalytics(events);
                AnalyticsQueue.getInstance().enqueue(this, analytics);
            }
        } else if (SdkManager.getInstance().isSignatureValid(this)) {
            this.requestBindToken();
        } else {
            final Competition currentCompetition = SdkManager.getInstance().getCompetition();
            final Uri contentUri = APIClient.getInstance().introductionUrl(this, String.valueOf(currentCompetition.getId()));
            final Bundle arguments = new Bundle();
            arguments.putString("EXTRA_URL_STRING", contentUri.toString());
            final IntroWebFragment introFragment = new IntroWebFragment();
            introFragment.setArguments(arguments);

            final FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.add(ResourceIds.getViewId(this, "rankers_sdk_rankers_popup_activity_root_view_group"),
                    introFragment, IntroWebFragment.class.getSimpleName());
            transaction.commit();

            final ArrayList<String> events = new ArrayList<>();
            // Same intro page as above, but logged as a visit to the about page because the user
            // has no login token.
            events.add("from_custom_competition_button.to_page_about_rankers");
            final PendingAnalytics analytics = new PendingAnalytics(events);
            AnalyticsQueue.getInstance().enqueue(this, analytics);
        }
    }

    protected void onResume() {
        super.onResume();

        // Runs on each resume, including the return from the external bind activity, so
        // competition state is refreshed every time the popup becomes visible.
        APIClient.getInstance().getRefreshSDK(this, new PopupRefreshHandler(this));
    }

    @Override
    public void onBackPressed() {
        UpdateProfileFragment fragment = null;
        final List<Fragment> fragmentList = this.getSupportFragmentManager().getFragments();
        if (fragmentList != null) {
            // The last UpdateProfileFragment in the list wins; null entries fail instanceof and
            // are skipped.
            for (final Fragment fragmentToCheck : fragmentList) {
                fragment = fragmentToCheck instanceof UpdateProfileFragment ? (UpdateProfileFragment) fragmentToCheck : fragment;
            }
        }

        // While the profile screen is present, back opens its challenge dialog instead of closing
        // the popup.
        if (fragment != null) {
            fragment.showChallengeDialog();
        } else {
            super.onBackPressed();
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 0 closes the popup whatever the result code; resultCode is not consulted in
        // either handled branch.
        if (requestCode == 0) {
            this.finish();
        } else if (requestCode == Rankers.RESULT_CODE) {
            // A missing or empty bind token from the external activity ends the popup rather than
            // attempting a login.
            if (data == null) {
                this.finish();
            } else {
                final String bindToken = data.getStringExtra("appBindToken");
                if (TextUtils.isEmpty(bindToken)) {
                    this.finish();
                } else {
                    // The token is signed through SdkManager and both values are posted together,
                    // so the server gets the token alongside its signature; PopupLoginHandler
                    // handles the reply.
                    final String signedToken = SdkManager.getInstance().signValue(this, bindToken);
                    final List<Pair<String, String>> params = new ArrayList<>();
                    params.add(new Pair<>("app_bind_token", bindToken));
                    params.add(new Pair<>("bind_token_sign", signedToken));
                    APIClient.getInstance().postSDKLoginToken(this, params, new PopupLoginHandler(this));
                }
            }
        } else {
            // Other codes, including those from fragments, go to the framework so FragmentActivity
            // can route them.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void requestBindToken() {
        final List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("sdk_urlscheme", SdkManager.getInstance().getSdkUrlScheme(this)));
        APIClient.getInstance().postSDKBindToken(this, params, new PopupBindHandler(this));
    }

    private void startBindActivity(final String bindToken) {
        // Launches the external co.brivonix activity only when the signature check passes;
        // otherwise nothing happens and the popup stays as is.
        if (SdkManager.getInstance().isSignatureValid(this)) {
            // The external activity is addressed by explicit package and class; the extras carry
            // the action, bind token, SDK id and URL scheme, and its result returns to
            // onActivityResult under Rankers.RESULT_CODE.
            final Intent intent = new Intent("co.brivonix.MainActivity");
            intent.setAction(Intent.ACTION_MAIN);
            intent.setClassName("co.brivonix", "co.brivonix.MainActivity");
            intent.putExtra("act", "appBindToken");
            intent.putExtra("sbt", bindToken);
            intent.putExtra("sid", SdkManager.getInstance().getSdkId(this));
            intent.putExtra("sus", SdkManager.getInstance().getSdkUrlScheme(this));
            this.startActivityForResult(intent, Rankers.RESULT_CODE);
        }
    }

    final void refreshCompetition() {
        // Goes through the public Rankers facade, which forwards to RankersSdk.refreshSdk, with
        // this activity as context.
        Rankers.getInstance().updateCompetition(this, new PopupApiHandler(this));
    }

    final void showResult(@Nullable final JSONObject data, @Nullable final Exception exception, final int requestCode) {
        final ErrorDialogRunnable job = new ErrorDialogRunnable(this, exception, data, requestCode);
        // Dialogs must be built on the UI thread, so the job runs directly on the main looper's
        // thread and is posted otherwise.
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            job.run();
        } else {
            this.runOnUiThread(job);
        }
    }

    private final void loadMaintenanceMessage(final int result) {
        APIClient.getInstance().getMaintenanceMessage(this, new ResponseDialogCallback(this));
    }
}
