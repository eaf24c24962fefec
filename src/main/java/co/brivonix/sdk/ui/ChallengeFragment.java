/*
 * Hosts the challenge popup: it inflates the popup layout, finds each view by resource name
 * through ResourceIds, and sets up a two-page pager with a ranking list and a competition info
 * page whose prize URL is built from the competition id. While registered with TickScheduler, each
 * tick posts a TimerUpdateRunnable that redraws the timer and hearts and moves the session index,
 * and updateButtons maps that index to the challenge button's look and click action. Enable flags
 * and error dialogs are routed onto the main thread, and the helper listeners reach the views
 * through package-private fields.
 */
package co.brivonix.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.TickScheduler;
import co.brivonix.sdk.competition.model.Competition;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.ui.image.ResourceIds;

import org.json.JSONObject;

/**
 * The lint warning for inflating with a null parent is suppressed for the whole class; as a
 * BooleanResultListener the fragment receives the enable flag that ChallengeClickListener sends
 * when a challenge starts.
 */
@SuppressLint("InflateParams")
public class ChallengeFragment extends Fragment implements TickScheduler.Listener, BooleanResultListener {

    static final String TAG = ChallengeFragment.class.getSimpleName();

    private View.OnClickListener closeListener = new CloseClickListener(this);

    /**
     * The challenge and video listeners are created once per fragment and swapped onto the
     * challenge button by updateButtons, so state changes reuse the same instances.
     */
    private View.OnClickListener challengeListener = new ChallengeClickListener(this);

    private View.OnClickListener videoListener = new PlayButtonClickListener(this);

    /**
     * Attached to AdController in onActivityCreated and detached in onDestroy.
     */
    private AdController.AdListener mAdListener = new PlayedAdsListener(this);

    /**
     * The view fields below are package-private so TimerUpdateRunnable, SetEnabledRunnable,
     * TabPageChangeListener and the tab listeners can update them directly.
     */
    View closeArea;

    private TextView titleView;

    ViewPager pager;

    View tabUnderline0;

    View tabUnderline1;

    private View tabArea0;

    private View tabArea1;

    ImageView heart0;

    ImageView heart1;

    ImageView heart2;

    TextView heartCopyText;

    View timerArea;

    TextView timerText;

    Button challengeButton;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // With a null parent the root's layout_ attributes are not applied; the view is returned
        // for the framework to attach.
        View rootView = inflater.inflate(ResourceIds.getLayoutId(getContext(),
                "rankers_sdk_popup_root_fragment"), null, false);

        closeArea = rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_action_bar_close_button_area"));

        closeArea.setOnClickListener(closeListener);

        titleView = (TextView) rootView.findViewById(ResourceIds.getViewId(
                getContext(), "rankers_sdk_popup_root_fragment_action_bar_title"));

        // The assertion fails only when the view is missing; the lookup result is still used
        // below, so a missing title view fails at setText.
        Trace.assertFalse("R.id.rankers_sdk_popup_root_fragment_action_bar_title not found",
                titleView == null);

        // Having a rank item picks the challenge-result title, otherwise the invitation to take
        // part; the same test picks the retry wording on the button.
        if (SdkManager.getInstance().getMyRankItem() != null) {
            titleView.setText("チャレンジ結果");
        } else {
            titleView.setText("大会にチャレンジしよう！");
        }

        pager = (ViewPager) rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_popup_root_view_pager"));

        Trace.assertFalse("R.id.rankers_sdk_popup_root_view_pager not found",
                pager == null);

        // The pages go into the activity's FragmentManager rather than a child manager, so they
        // share the list that SetEnabledRunnable scans through getFragmentManager when this
        // fragment is added to that same manager.
        TabPagerAdapter tabAdapter = new TabPagerAdapter(getActivity().getSupportFragmentManager());

        pager.setAdapter(tabAdapter);

        tabUnderline0 = rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_tab_underline0"));

        Trace.assertFalse("R.id.rankers_sdk_tab_underline0 not found",
                tabUnderline0 == null);

        tabUnderline1 = rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_tab_underline1"));

        Trace.assertFalse("R.id.rankers_sdk_tab_underline1 not found",
                tabUnderline1 == null);

        // Swipes and tab taps both end in onPageSelected, which moves the underline.
        pager.addOnPageChangeListener(new TabPageChangeListener(this));

        tabArea0 = rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_tab_area0"));

        Trace.assertFalse("R.id.rankers_sdk_tab_area0 not found",
                tabArea0 == null);

        tabArea0.setOnClickListener(new FirstTabClickListener(this));

        tabArea1 = rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_tab_area1"));

        Trace.assertFalse("R.id.rankers_sdk_tab_area1 not found",
                tabArea1 == null);

        tabArea1.setOnClickListener(new SecondTabClickListener(this));

        heart0 = (ImageView) rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_heart0"));

        Trace.assertFalse("R.id.rankers_sdk_heart0 not found",
                heart0 == null);

        heart1 = (ImageView) rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_heart1"));

        Trace.assertFalse("R.id.rankers_sdk_heart1 not found",
                heart1 == null);

        heart2 = (ImageView) rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_heart2"));

        Trace.assertFalse("R.id.rankers_sdk_heart2 not found",
                heart2 == null);

        heartCopyText = (TextView) rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_heart_copy_text"));

        Trace.assertFalse("R.id.rankers_sdk_heart_copy_text not found",
                heartCopyText == null);
        
        // The timer area has no missing-view assertion; TimerUpdateRunnable checks it for null before
        // use.
        timerArea = rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_time_limit_timer_area"));

        timerText = (TextView) rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_time_limit_timer"));

        Trace.assertFalse("R.id.rankers_sdk_time_limit_timer not found",
                timerText == null);

        challengeButton = (Button) rootView.findViewById(ResourceIds.getViewId(getContext(),
                "rankers_sdk_challenge_button"));

        Trace.assertFalse("R.id.rankers_sdk_challenge_button not found",
                challengeButton == null);

        // Sets the button from the stored session index before the first tick; an index outside 0
        // to 2 leaves the button as inflated until a tick changes it.
        updateButtons(SdkManager.getInstance().getSessionIndex());
        
        // Registered only after every view field is set, because each tick redraws them; the
        // registration is undone in onDestroy and when a challenge starts.
        TickScheduler.getInstance().addListener(this);
        
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops ticks reaching a destroyed fragment and drops the ad listener set in
        // onActivityCreated, since both registries are singletons.
        TickScheduler.getInstance().removeListener(this);
        AdController.getInstance().setAdListener(null);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The controller is initialised with the activity before the listener is attached, on
        // every activity creation.
        AdController.getInstance().initialize(getActivity(), "YOUR_AD_MEDIA_ID");
        AdController.getInstance().setAdListener(mAdListener);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent intent) {
        super.onActivityResult(reqCode, resultCode, intent);

        // Only request code 0 with RESULT_OK closes the popup; other results are ignored.
        if (reqCode == 0 && resultCode == Activity.RESULT_OK) {
            Activity activity = getActivity();

            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onTick() {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(new TimerUpdateRunnable(this));
        }
    }

    @Override
    public void onResult(boolean isEnable) {
        Runnable runnable = new SetEnabledRunnable(this, isEnable);

        // 呼ばれた時のスレッドによって分岐
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            runnable.run();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(runnable);
            }
        }
    }
    
    /**
     * Index 0 enables the button with the challenge action, 1 enables it with the video action,
     * and 2 disables it with the disabled background; any other index changes nothing.
     */
    final void updateButtons(int index) {
        switch (index) {
            case 0: // チャレンジ可能
                challengeButton.setEnabled(true);
                challengeButton.setOnClickListener(challengeListener);
                challengeButton.setBackgroundResource(
                        ResourceIds.getDrawableId(
                                getContext(), "rankers_sdk_challenge_button"));

                if (SdkManager.getInstance().getMyRankItem() != null) {
                    challengeButton.setText("もう一度チャレンジする！");
                } else {
                    challengeButton.setText("チャレンジする！");
                }

                break;

            case 1: // 動画でライフ回復
                challengeButton.setEnabled(true);
                challengeButton.setOnClickListener(videoListener);
                challengeButton.setBackgroundResource(
                        ResourceIds.getDrawableId(
                                getContext(), "rankers_sdk_green_button"));

                challengeButton.setText("動画をみてライフを回復！");

                break;

            case 2: // チャレンジ不可
                // The click listener is not replaced here, so the previous one stays attached
                // while the button is disabled.
                challengeButton.setEnabled(false);
                challengeButton.setBackgroundResource(
                        ResourceIds.getDrawableId(
                                getContext(), "rankers_sdk_disable_challenge_button"));

                if (SdkManager.getInstance().getMyRankItem() != null) {
                    challengeButton.setText("もう一度チャレンジする！");
                } else {
                    challengeButton.setText("チャレンジする！");
                }

                break;
        }
    }
    
    /**
     * A null response and a null exception are both allowed, and requestCode -1 means no request
     * code. Nothing is shown when the fragment is detached, and off the main thread the dialog is
     * posted to the UI thread.
     */
    final void showError(@Nullable final JSONObject response, @Nullable final Exception ex,
            final int requestCode) {
        FragmentActivity activity = getActivity();

        if (activity != null) {
            Runnable runnable = new ChallengeErrorDialogRunnable(this, ex, response, requestCode);

            if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                runnable.run();
            } else {
                activity.runOnUiThread(runnable);
            }
        }
    }
    
    final void showErrorWithoutCode(@Nullable final JSONObject response,
            @Nullable final Exception ex) {
        showError(response, ex, -1);
    }

    /**
     * Asynchronous: the reply goes to MaintenanceCallback, which shows the maintenance dialog
     * itself.
     */
    final void loadMaintenanceMessage() {
        APIClient.getInstance().getMaintenanceMessage(getContext(),
                new MaintenanceCallback(this));
    }
    
    /**
     * Public and static with a default constructor so the framework can recreate it from its
     * arguments after a configuration change.
     */
    public static class MessageDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Bundle args = getArguments();
            String message = args.getString("EXTRA_MESSAGE_STRING", null);
            // -1 when the creator stored no request code, which is the case for maintenance
            // messages and codeless errors.
            int requestCode = args.getInt("EXTRA_REQUEST_CODE_INT", -1);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton("OK", new MessageDialogResultListener(this, requestCode));
            return builder.create();
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only for a page not already in the manager, so an
     * existing page is reused rather than rebuilt.
     */
    public static final class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 give null; getCount keeps the pager from asking for
            // them.
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new RankingListFragment();
                    break;

                case 1:
                    AboutCompetitionFragment f = new AboutCompetitionFragment();
                    fragment = f;

                    //  CompetitionIDからURLを動的生成
                    Competition competition =  SdkManager.getInstance().getCompetition();
                    // Requires a loaded competition, since its id forms the prize URL.
                    int id = competition.getId();
                    Uri uri = APIClient.getInstance().prizeUrl(f.getContext(), String.valueOf(id));
                    // 引数として渡す
                    Bundle args = new Bundle();
                    // The prize URL is passed as EXTRA_URL_STRING in the page's arguments, set
                    // before the page is added.
                    args.putString("EXTRA_URL_STRING", uri.toString());
                    f.setArguments(args);

                    break;
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
