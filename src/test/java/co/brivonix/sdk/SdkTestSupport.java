/*
 * Base for the SDK's Robolectric tests. @Before resets the SDK's process-wide state through
 * setters and reflection, starts a CompetitionServer on loopback, points APIClient at it, and
 * builds a bare Activity as the game. @After removes leftover tick listeners and stops every
 * server. handler() appends each response to responses, and awaitResponse removes the oldest one.
 * waitFor pumps the main looper until a condition holds or ten seconds pass. signIn,
 * setupAndUpdate and takeChallengeToken are used in that order to bring a player to a signed
 * score, while the fragment, view and dialog helpers look things up by name or tag.
 */
package co.brivonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Pair;
import android.widget.TextView;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.TickScheduler;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.net.APIServerFactory;
import co.brivonix.sdk.storage.KeyValueStore;
import co.brivonix.server.CompetitionServer;

import com.kayac.lobi.libnakamap.rec.LobiRecAPI;
import com.kayac.lobi.sdk.LobiCore;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each test gets a fresh competition server on loopback, a game activity that hosts the SDK, and
 * the SDK's process-wide state cleared (it outlives a test in Robolectric's sandbox).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestSupport {
    /**
     * The same app id and URL scheme go to the server and to Rankers.setup, so the two sides
     * agree.
     */
    protected static final String APP_ID = "app-1248";
    protected static final String URL_SCHEME = "rankersgame";

    protected CompetitionServer server;
    /**
     * A plain Activity that hosts the SDK calls and records the activities they start.
     */
    protected Activity game;
    /** Each response given to handler(): {type, json, exception}. */
    protected final List<Object[]> responses = new CopyOnWriteArrayList<>();
    /**
     * Filled by listen() in call order.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Servers started by serve(). They are stopped after each test.
     */
    private final List<HttpServer> bareServers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Clearing the store's static helper drops storage that belonged to the previous test's
        // context.
        Field helper = KeyValueStore.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        SdkManager sdk = SdkManager.getInstance();
        sdk.setServerStatus(null, 0);
        sdk.setCompetition(null);
        sdk.setMyRankItem(null);
        sdk.setRankItems(new ArrayList<>());
        sdk.setEnabled(true);
        // The payload is reset to an empty string and the session index to -1.
        sdk.setPayload("");
        sdk.setSessionIndex(-1);
        sdk.setLabel(null);
        sdk.setAlias(null);
        RankersSdk.getInstance().eventListener = null;
        // A new process has no video in stock until its first challenge screen loads one.
        Class<?> ads = Class.forName("co.brivonix.sdk.ui.AdController");
        Field instance = ads.getDeclaredField("instance");
        Field video = ads.getDeclaredField("video");
        instance.setAccessible(true);
        video.setAccessible(true);
        video.set(instance.get(null), null);
        // UploadTest turns recorder support off, so it is restored here. A recording left running
        // is stopped.
        LobiRecAPI.supported = true;
        if (LobiRecAPI.isCapturing()) {
            LobiRecAPI.stopRecording();
        }

        server = new CompetitionServer(APP_ID, URL_SCHEME).start();
        // All SDK requests go to this server until serve() replaces it.
        APIClient.getInstance().server = server.apiServer();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // LobiCore is set up with the new game's application.
        LobiCore.setup(game.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        // A challenge screen left open keeps its tick listener, which would tick into the next test.
        Field listeners = TickScheduler.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        // The loop walks a copy, because removeListener changes the set while it is being walked.
        for (Object listener : new ArrayList<>((Set<?>) listeners.get(TickScheduler.getInstance()))) {
            TickScheduler.getInstance().removeListener((TickScheduler.Listener) listener);
        }
        server.stop();
        for (HttpServer bare : bareServers) {
            // stop(0) closes each bare server without waiting for exchanges in progress.
            bare.stop(0);
        }
    }

    /** Points the SDK at a loopback server that answers every request with answer, and returns it. */
    protected APIServerFactory.APIServer serve(HttpHandler answer) throws IOException {
        // Port 0 lets the OS pick a free port, and a backlog of 0 means the system default.
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every request path, so all requests get the same answer.
        bare.createContext("/", answer);
        bare.start();
        bareServers.add(bare);
        // The assignment both redirects APIClient and returns the new server.
        return APIClient.getInstance().server = new APIServerFactory.APIServer() {
            public String host() {
                // The port is read when the host is asked for, from the bound address.
                return "127.0.0.1:" + bare.getAddress().getPort();
            }

            public String scheme() {
                return "http";
            }
        };
    }

    protected Rankers.APIHandler handler() {
        // Each response is stored as {type, json, error} in arrival order.
        return (type, json, error) -> responses.add(new Object[] {type, json, error});
    }

    /** Records the listener's calls as "appear", "disappear" and "start:" + the start JSON. */
    protected void listen() {
        Rankers.getInstance().setListener(new Rankers.EventListener() {
            @Override
            public void onCompetitionAppear() {
                events.add("appear");
            }

            @Override
            public void onCompetitionDisappear() {
                events.add("disappear");
            }

            @Override
            public void onStartGame(JSONObject competition) {
                events.add("start:" + competition);
            }
        });
    }

    protected Object[] awaitResponse() {
        // Responses are taken first in, first out, so each call answers the oldest request still
        // unread.
        waitFor("a response", () -> !responses.isEmpty());
        return responses.remove(0);
    }

    /** Sets the SDK up and updates the competition, which must succeed. */
    protected JSONObject setupAndUpdate() {
        // App version 3 is passed to setup.
        Rankers.getInstance().setup(game, APP_ID, URL_SCHEME, 3);
        Rankers.getInstance().updateCompetition(game, handler());
        Object[] response = awaitResponse();
        // Any type other than success fails the calling test at this point.
        assertEquals(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, response[0]);
        return (JSONObject) response[1];
    }

    /** Stores tokens of a player the server signed in, as the sign-in page would. */
    protected void signIn() {
        // The server signs in the device's uuid and returns the login token at index 0 and the
        // master token at index 1.
        String[] tokens = server.signIn(SdkManager.getInstance().getOrCreateUuid(game));
        SdkManager.getInstance().setLoginToken(game, tokens[0]);
        SdkManager.getInstance().setMasterToken(game, tokens[1]);
    }

    /** What the challenge button does: a challenge token becomes the payload a score is signed with. */
    protected String takeChallengeToken() {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(game)));
        params.add(new Pair<>("competition_id", "1"));
        List<String> token = new CopyOnWriteArrayList<>();
        APIClient.getInstance().postSDKChallengeToken(game, params,
                (type, status, json, error) -> token.add(json.optString("sdk_challenge_token")));
        waitFor("a challenge token", () -> !token.isEmpty());
        // The token is stored as the payload, so the next postScore is signed with it.
        SdkManager.getInstance().setPayload(token.get(0));
        return token.get(0);
    }

    /** showCompetition, then starts the popup it asked for. */
    protected RankersPopupActivity showPopup() {
        Rankers.getInstance().showCompetition(game);
        // showCompetition starts the popup through the game activity, and this line takes that
        // intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(RankersPopupActivity.class, intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T awaitFragment(FragmentActivity activity, Class<T> type) {
        // Fragments are looked up by a tag equal to the class's simple name. The wait ends only
        // once that fragment is resumed.
        waitFor(type.getSimpleName(), () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
            return f != null && f.isResumed();
        });
        return (T) activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    protected static <T extends android.view.View> T view(Fragment fragment, String name) {
        // A view id is resolved by resource name in the app's package, so the tests need no R
        // constants.
        return fragment.getView().findViewById(fragment.getResources().getIdentifier(name, "id", fragment.getContext().getPackageName()));
    }

    protected static String text(Fragment fragment, String name) {
        return ((TextView) view(fragment, name)).getText().toString();
    }

    /** The message of the newest alert dialog once one shows. */
    protected static String awaitDialogMessage() {
        // The newest dialog must be showing, so one dismissed earlier does not count.
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // The dialog is dismissed so that a later wait needs a new dialog.
        dialog.dismiss();
        return message;
    }

    /** Runs the main looper until the condition holds; the SDK's requests run on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // idle runs the main looper's queued tasks, and the short sleep gives request threads
            // time to post results.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failed assertion.
                throw new AssertionError(e);
            }
        }
        // A last idle runs the tasks posted by the work that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
