/*
 * Plays both the game and the user against the competition server on loopback. GameActivity sets
 * the SDK up, fetches the competition and shows it on success. When the SDK reports onStartGame,
 * it posts a score, fetches the competition again to read the player's rank, and sets scorePosted.
 * The test starts the server and points APIClient at it, then launches the game. It builds the
 * popup from the intent the SDK started and clicks through the intro, login dialog, login page,
 * profile and challenge screens, waiting on the main looper at each step.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import co.brivonix.sdk.Rankers;
import co.brivonix.sdk.RankersPopupActivity;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.server.CompetitionServer;

import com.kayac.lobi.sdk.LobiCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.media.MediaPlayer;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The example: a small game that embeds the SDK, run under Robolectric against the competition
 * server stand-in on loopback. Robolectric plays the device and this runner plays the user, who
 * signs in from the popup and takes the challenge. It asserts nothing: `mvn -B -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /** The game's part: set the SDK up, show the competition, and post a score when a game starts. */
    public static class GameActivity extends Activity implements Rankers.EventListener {
        /**
         * Set only in the innermost callback once the rank has been read; the test polls it as its
         * final condition.
         */
        boolean scorePosted;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            playLoopingSound();
            // The app id and name must match the ones the CompetitionServer is started with in
            // play().
            Rankers.getInstance().setup(this, "example-app-1", "examplegame", 1);
            Rankers.getInstance().setListener(this);
            Rankers.getInstance().updateCompetition(this, (type, json, error) -> {
                print("updateCompetition -> type " + type + " " + json);
                // Only a successful fetch shows the competition; any other type is just printed,
                // and the test then times out waiting for the popup.
                if (type == Rankers.RESPONSE_TYPE_SUCESS_RESPONSE) {
                    Rankers.getInstance().showCompetition(this);
                }
            });
        }

        @Override
        public void onCompetitionAppear() {
            print("onCompetitionAppear");
        }

        @Override
        public void onCompetitionDisappear() {
            print("onCompetitionDisappear");
        }

        @Override
        public void onStartGame(JSONObject competition) {
            print("onStartGame " + competition);
            // ... the game is played here ...
            Rankers.getInstance().postScore(this, 1800, "1,800 pt", (type, json, error) -> {
                // After the score is posted, the competition is fetched again, because
                // my_rank_item is read from that fresh response.
                print("postScore -> type " + type + " " + json);
                Rankers.getInstance().updateCompetition(this, (type2, json2, error2) -> {
                    print("my rank -> " + json2.optJSONObject("competition").optJSONObject("my_rank_item"));
                    scorePosted = true;
                });
            });
        }

        /** Background music, looped without a gap as a cocos2d-x game does. */
        void playLoopingSound() {
            // Writes a file of zeroed bytes so setDataSource gets a real file descriptor; the
            // player's duration comes from the media info provider set in play().
            File sound = new File(getCacheDir(), "bgm.wav");
            try (FileOutputStream out = new FileOutputStream(sound)) {
                out.write(new byte[44]);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            MediaPlayer bgm = new MediaPlayer();
            try (FileInputStream in = new FileInputStream(sound)) {
                // The descriptor is handed over while the stream is still open inside the try.
                bgm.setDataSource(in.getFD());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            bgm.prepare();
            bgm.setLooping(true);
            bgm.start();
            // Pausing and restarting the looping player checks that it plays again; the printed
            // isPlaying reflects the state after the second start.
            bgm.pause();
            bgm.start();
            print("bgm playing: " + bgm.isPlaying());
            // Released right after the check, so nothing keeps playing through the rest of the
            // run.
            bgm.release();
        }
    }

    @Test
    public void play() throws Exception {
        // The device: Robolectric knows the sound's length; the recorder SDK gets its context.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Started before the activity exists, because onCreate issues its first request
        // immediately.
        CompetitionServer server = new CompetitionServer("example-app-1", "examplegame").start();
        // APIClient is pointed at the loopback server before any SDK request is made.
        APIClient.getInstance().server = server.apiServer();
        try {
            // setup() runs onCreate, which sets the SDK up and requests the competition.
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            LobiCore.setup(game.getApplication());
            // peek leaves the intent in place, so getNextStartedActivity can still take it on the
            // next line.
            waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
            Intent intent = shadowOf(game).getNextStartedActivity();
            // Robolectric does not launch started activities, so the popup is built from the
            // captured intent.
            RankersPopupActivity popup = Robolectric.buildActivity(RankersPopupActivity.class, intent).setup().get();
            Fragment intro = screen(popup, "IntroWebFragment");

            // The user signs in with Facebook: the login page redirects to the game's url scheme.
            click(intro, "rankers_sdk_introduction_fragment_login_button");
            Fragment dialog = screen(popup, "LoginDialogFragment");
            click(dialog, "rankers_sdk_login_dialog_facebook_login_area");
            Fragment login = screen(popup, "LoginFragment");
            // The login web view is the first child of the container view.
            WebView webView = (WebView) ((android.view.ViewGroup) find(login, "rankers_sdk_login_fragment_webview_container")).getChildAt(0);
            // The login URL is opened directly with redirects turned off so the Location header
            // can be read.
            HttpURLConnection page = (HttpURLConnection) new URL(login.getArguments().getString("EXTRA_LOGIN_URL")).openConnection();
            page.setInstanceFollowRedirects(false);
            // Hands that redirect target to the WebViewClient as if the web view were navigating
            // there, which is how the SDK receives the sign-in result.
            shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, page.getHeaderField("Location"));

            // A new player keeps the name given on the profile screen, then takes the challenge.
            waitFor(() -> popup.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f.getClass().getSimpleName().equals("UpdateProfileFragment")));
            // This screen is found by its class name instead of a tag.
            Fragment profile = popup.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f.getClass().getSimpleName().equals("UpdateProfileFragment")).findFirst().get();
            print("popup screen: UpdateProfileFragment");
            // Clicking before the fragment resumes could hit views that are not ready yet.
            waitFor(profile::isResumed);
            click(profile, "rankers_sdk_update_profile_fragment_challenge_button");
            Fragment challenge = screen(popup, "ChallengeFragment");
            // The challenge button starts disabled, so the test waits until it is enabled before
            // clicking.
            waitFor(() -> find(challenge, "rankers_sdk_challenge_button").isEnabled());
            click(challenge, "rankers_sdk_challenge_button");
            // Covers the whole run: challenge, onStartGame, score post and rank fetch.
            waitFor(() -> game.scorePosted);
        } finally {
            // Runs even if a wait throws, so the loopback server is always stopped.
            server.stop();
        }
    }

    /**
     * Tags are the fragments' simple class names, for example "ChallengeFragment", matching how
     * the SDK adds them; the fragment must exist and be resumed.
     */
    static Fragment screen(RankersPopupActivity popup, String tag) {
        waitFor(() -> popup.getSupportFragmentManager().findFragmentByTag(tag) != null
                && popup.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
        print("popup screen: " + tag);
        return popup.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View find(Fragment fragment, String id) {
        // When a fragment has no view of its own, its content is taken from its dialog's window;
        // such a fragment must be a DialogFragment.
        View root = fragment.getView() != null ? fragment.getView() : ((android.support.v4.app.DialogFragment) fragment).getDialog().getWindow().getDecorView();
        // Turns the id name into a resource id at run time within the app's package, as the SDK's
        // own views do.
        return root.findViewById(fragment.getResources().getIdentifier(id, "id", fragment.getContext().getPackageName()));
    }

    static void click(Fragment fragment, String id) {
        find(fragment, id).performClick();
    }

    /** Runs the main looper until the condition holds; the SDK's requests answer on other threads. */
    static void waitFor(BooleanSupplier condition) {
        // Gives each wait a 15-second deadline before it throws.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the example stopped waiting");
            }
            // Runs the tasks queued on the main looper, so callbacks posted from request threads
            // are delivered; the 10 ms sleep then lets those threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static void print(String line) {
        // The prefix matches the adapters example so the output of both can be filtered together.
        System.out.println("[example] " + line);
    }
}
