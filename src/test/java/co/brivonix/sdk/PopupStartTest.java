/*
 * Drives the SDK's popup through its public calls against the test server and checks which
 * activity starts, which fragment comes first and what the server receives. The popup field holds
 * the one controller built last. open() destroys that controller before it asks showCompetition
 * for the next start intent, so only one popup stays live. first() builds a fresh popup and waits
 * for a given fragment, so the SDK state set between calls (login, welcome flag, label) decides
 * the screen. The bind tests install a fake companion package and answer its for-result launch by
 * hand with receiveResult.
 */
package co.brivonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v4.app.Fragment;
import android.view.View;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.RecordInfo;
import co.brivonix.sdk.ui.ChallengeFragment;
import co.brivonix.sdk.ui.IntroWebFragment;
import co.brivonix.sdk.ui.UploadMovieFragment;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Jobs 3 and 5: showing the popup, its first screen, and the bind with the companion app. */
public class PopupStartTest extends SdkTestSupport {
    /**
     * Controller of the popup built last by open(). It is null until the first call and is kept so
     * that the next open() can pause, stop and destroy it.
     */
    private ActivityController<RankersPopupActivity> popup;

    @Test
    public void showCompetitionStartsThePopupOnlyWhileACompetitionIsOpen() {
        // Registers for events before any popup is shown, so the event list checked below starts
        // empty.
        listen();
        // Setup alone, with no competition fetched, gives showCompetition nothing to open, so no
        // activity is started.
        Rankers.getInstance().setup(game, APP_ID, URL_SCHEME, 3);
        Rankers.getInstance().showCompetition(game);
        assertNull(shadowOf(game).getNextStartedActivity());

        setupAndUpdate();
        // Once a competition has been fetched, showCompetition starts the popup and a single
        // appear event is recorded.
        RankersPopupActivity activity = open();
        assertEquals("[appear]", events.toString());
        activity.finish();
        // The popup is driven all the way to destroy before the check expects the disappear event.
        popup.pause().stop().destroy();
        assertEquals("[appear, disappear]", events.toString());

        // An end time one minute in the past, in epoch seconds, makes the refreshed competition
        // closed. showCompetition then starts nothing, and the event count stays at 2.
        server.endAt = System.currentTimeMillis() / 1000 - 60;
        Rankers.getInstance().updateCompetition(game, handler());
        awaitResponse();
        Rankers.getInstance().showCompetition(game);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(2, events.size());
    }

    @Test
    public void theFirstScreenFollowsTheLabelTheLoginAndTheWelcome() {
        // Before sign-in the intro shows the login area and hides the challenge area, and the
        // first analysis post (index 0) carries the about-page transition.
        setupAndUpdate();
        IntroWebFragment intro = first(IntroWebFragment.class);
        assertEquals(View.VISIBLE, view(intro, "rankers_sdk_introduction_fragment_login_area").getVisibility());
        assertEquals(View.GONE, view(intro, "rankers_sdk_introduction_fragment_challenge_area").getVisibility());
        awaitEvent(0, "from_custom_competition_button.to_page_about_rankers");

        // After signIn() a fresh popup swaps both areas. The second analysis post carries the
        // transition and the player's login token.
        signIn();
        intro = first(IntroWebFragment.class);
        assertEquals(View.GONE, view(intro, "rankers_sdk_introduction_fragment_login_area").getVisibility());
        assertEquals(View.VISIBLE, view(intro, "rankers_sdk_introduction_fragment_challenge_area").getVisibility());
        awaitEvent(1, "from_custom_competition_button.to_page_challenge_new_competition");
        assertEquals(SdkManager.getInstance().getLoginToken(game),
                server.received("api/sdk/2/analysis.json").get(1).get("sdk_login_token"));

        // With the welcome for competition 1 marked as shown, the first screen is the challenge
        // screen instead of the intro.
        SdkManager.getInstance().setCompetitionWelcomeShown(game, 1, true);
        first(ChallengeFragment.class);

        // A recording label opens the upload screen, before the login checks.
        SdkManager.getInstance().saveRecordInfo(game, new RecordInfo("rec-1", "/cache/rec-1.mp4", "1", null, null, 2, false));
        SdkManager.getInstance().setLabel("rec-1");
        // The rank text is built from the record's rank, 2.
        assertEquals("あなたのスコアは現在2位です", text(first(UploadMovieFragment.class), "rankers_sdk_upload_movie_rank_text"));

        // A record without a rank can't be uploaded: the challenge screen instead, the label cleared.
        SdkManager.getInstance().saveRecordInfo(game, new RecordInfo("rec-2", "/cache/rec-2.mp4", "1", null, null, null, false));
        SdkManager.getInstance().setLabel("rec-2");
        first(ChallengeFragment.class);
        // The lookup by tag shows that no upload screen was added at all, not just that the
        // challenge screen is on top.
        assertNull(popup.get().getSupportFragmentManager().findFragmentByTag(UploadMovieFragment.class.getSimpleName()));
        assertNull(SdkManager.getInstance().getLabel());
    }

    @Test
    public void bindWithTheCompanionAppSignsInAndShowsTheIntro() {
        setupAndUpdate();
        // With the companion package installed, opening the popup launches it for a result instead
        // of adding the intro.
        installCompanionApp();
        RankersPopupActivity activity = open();
        ShadowActivity.IntentForResult launch = awaitBindLaunch(activity);
        assertEquals(Rankers.RESULT_CODE, launch.requestCode);
        Intent intent = launch.intent;
        assertEquals("co.brivonix.MainActivity", intent.getComponent().getClassName());
        // The extras hold the action name (act), the app id (sid) and the URL scheme (sus). The
        // URL scheme is also posted to the bind-token endpoint.
        assertEquals("appBindToken", intent.getStringExtra("act"));
        assertEquals(APP_ID, intent.getStringExtra("sid"));
        assertEquals(URL_SCHEME, intent.getStringExtra("sus"));
        assertEquals(URL_SCHEME, server.received("api/sdk/1/sdk_bind_token.json").get(0).get("sdk_urlscheme"));
        // The intro is not added while the bind is pending.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(IntroWebFragment.class.getSimpleName()));

        // The companion app approves the bind token the SDK sent it and hands back its own.
        String appBindToken = server.approveBind(intent.getStringExtra("sbt"));
        // RESULT_OK with the approved token makes the SDK exchange it at the login-token endpoint,
        // store the tokens and show the intro in its signed-in form.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent().putExtra("appBindToken", appBindToken));
        IntroWebFragment intro = awaitFragment(activity, IntroWebFragment.class);
        assertEquals(View.VISIBLE, view(intro, "rankers_sdk_introduction_fragment_challenge_area").getVisibility());
        assertEquals(appBindToken, server.received("api/sdk/1/sdk_login_token.json").get(0).get("app_bind_token"));
        assertTrue(SdkManager.getInstance().hasLoginToken(game));
        assertFalse(SdkManager.getInstance().getMasterToken(game).isEmpty());
        // The competition was fetched again with the new login token, which the server knows.
        List<Map<String, String>> competitions = server.received("api/sdk/2/competition.json");
        // There are two fetches: the one from setupAndUpdate and the one made after sign-in.
        assertEquals(2, competitions.size());
        assertEquals(SdkManager.getInstance().getLoginToken(game), competitions.get(1).get("sdk_login_token"));

        // The app coming back without a token closes the popup.
        SdkManager.getInstance().setLoginToken(game, "");
        // Clearing the login token makes the next popup launch the bind again.
        activity = open();
        launch = awaitBindLaunch(activity);
        // A cancelled result finishes the popup.
        shadowOf(activity).receiveResult(launch.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        activity = open();
        launch = awaitBindLaunch(activity);
        // An OK result whose token is empty also finishes the popup.
        shadowOf(activity).receiveResult(launch.intent, Activity.RESULT_OK, new Intent().putExtra("appBindToken", ""));
        assertTrue(activity.isFinishing());
        // Neither failed bind reached the login-token endpoint, so it still holds only the first
        // request.
        assertEquals(1, server.received("api/sdk/1/sdk_login_token.json").size());
    }

    @Test
    public void bindDuringMaintenanceShowsTheApologyWhenNoMessageComes() throws Exception {
        setupAndUpdate();
        installCompanionApp();
        // The bind token is refused for maintenance without a body, and the message can't be had.
        serve(exchange -> {
            // Paths containing maintenance get 500 and all others get 503. Length 0 makes the JDK
            // server send a chunked, empty body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("maintenance") ? 500 : 503, 0);
            exchange.close();
        });
        open();
        // The dialog shows the SDK's built-in text, because no message came from the server.
        assertEquals("ご迷惑をおかけして申し訳ありません", awaitDialogMessage());
    }

    private void installCompanionApp() {
        // Registers a signed package under the package name that the bind intent targets, so the
        // companion app counts as installed.
        PackageInfo app = new PackageInfo();
        app.packageName = "co.brivonix";
        app.signatures = new Signature[] {new Signature("0123abcd")};
        shadowOf(game.getPackageManager()).installPackage(app);
    }

    /** showCompetition, then starts the popup it asked for; the popup opened before is destroyed. */
    private RankersPopupActivity open() {
        if (popup != null) {
            popup.pause().stop().destroy();
        }
        Rankers.getInstance().showCompetition(game);
        // showCompetition only records a start on the game activity, so the test builds the popup
        // itself from that intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RankersPopupActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(game).clearNextStartedActivities(); // Robolectric also lists it among started-for-result
        // setup() runs create, start and resume, which is where the popup picks its first screen.
        popup = Robolectric.buildActivity(RankersPopupActivity.class, intent).setup();
        return popup.get();
    }

    private <T extends Fragment> T first(Class<T> type) {
        // Each call opens a new popup, so the fragment found reflects the SDK state at that
        // moment.
        return awaitFragment(open(), type);
    }

    private void awaitEvent(int index, String event) {
        // Waits until more than index analysis posts exist, then checks that the one at that
        // position holds the event among its values. For example, index 1 needs two posts.
        waitFor(event, () -> server.received("api/sdk/2/analysis.json").size() > index);
        assertTrue(server.received("api/sdk/2/analysis.json").get(index).containsValue(event));
    }

    private static ShadowActivity.IntentForResult awaitBindLaunch(RankersPopupActivity activity) {
        // A one-element array lets the lambda keep the launch it polls for.
        // getNextStartedActivityForResult removes the entry it returns, so the poll that finds it
        // must also store it.
        ShadowActivity.IntentForResult[] launch = new ShadowActivity.IntentForResult[1];
        waitFor("the companion app", () -> (launch[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // Every bind launch must carry the SDK's own bind token as sbt.
        assertNotNull(launch[0].intent.getStringExtra("sbt"));
        return launch[0];
    }
}
