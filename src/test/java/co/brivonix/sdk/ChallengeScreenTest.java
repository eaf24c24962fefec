/*
 * Robolectric tests of the challenge screen. Each screen test signs in, runs setup and update,
 * registers the listener and opens the popup. It then polls with waitFor until the views or the
 * server's request log reach the expected state. The helpers find views by resource name, count
 * full hearts by the drawable each heart background was created from, and read the maintenance
 * window JSON from the server's static path. The last two tests use no screen: one checks that
 * TickScheduler keeps ticking while listeners add or remove listeners, the other fixes
 * TimeFormatter's output.
 */
package co.brivonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.TickScheduler;
import co.brivonix.sdk.competition.TimeFormatter;
import co.brivonix.sdk.ui.ChallengeFragment;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 7, 8 and 13 on the challenge screen, and the countdown's time texts. */
public class ChallengeScreenTest extends SdkTestSupport {
    @Test
    public void countdownLivesTabsAndChallengeStartTheGame() throws Exception {
        signIn();
        setupAndUpdate();
        listen();
        ChallengeFragment f = openScreen();

        // The expected text is recomputed from the end time in seconds on each poll, so the check
        // passes once the display shows the current remaining time.
        waitFor("the countdown", () -> text(f, "rankers_sdk_time_limit_timer")
                .equals(TimeFormatter.formatHms(server.endAt - System.currentTimeMillis() / 1000)));
        // The background is yellow while time remains; the ended screen below expects red.
        assertEquals(color(R.color.rankers_sdk_yellow1), ((ColorDrawable) view(f, "rankers_sdk_time_limit_timer_area").getBackground()).getColor());
        assertEquals("今すぐチャレンジ！", text(f, "rankers_sdk_heart_copy_text"));
        assertEquals(3, fullHearts(f));
        assertButton(f, "チャレンジする！", R.drawable.rankers_sdk_challenge_button, true);

        ViewPager pager = view(f, "rankers_sdk_popup_root_view_pager");
        view(f, "rankers_sdk_tab_area1").performClick();
        waitFor("the second tab", () -> pager.getCurrentItem() == 1);
        assertEquals(View.GONE, view(f, "rankers_sdk_tab_underline0").getVisibility());
        assertEquals(View.VISIBLE, view(f, "rankers_sdk_tab_underline1").getVisibility());
        view(f, "rankers_sdk_tab_area0").performClick();
        waitFor("the first tab", () -> pager.getCurrentItem() == 0);
        assertEquals(View.VISIBLE, view(f, "rankers_sdk_tab_underline0").getVisibility());
        assertEquals(View.GONE, view(f, "rankers_sdk_tab_underline1").getVisibility());

        view(f, "rankers_sdk_challenge_button").performClick();
        // The listener's first event is the appear event; the second is the start, written as
        // "start:" followed by JSON.
        waitFor("onStartGame", () -> events.size() == 2);
        JSONObject start = new JSONObject(events.get(1).substring("start:".length()));
        // The expected total is 10000 + 6000 + 3500 = 19500, written out as its parts.
        assertEquals(10000 + 3000 * 2 + 500 * 7, start.getInt("money_amount"));
        assertEquals(3, start.getJSONArray("prize_money_list").length());
        assertEquals("Haruka", start.getJSONArray("rank_items").getJSONObject(0).getString("player_name"));
        // A player who has no rank yet gets JSON null for my_rank_item.
        assertEquals(JSONObject.NULL, start.get("my_rank_item"));
        // Starting requests the challenge token once, leaves a non-empty payload and finishes the
        // popup.
        assertEquals(1, server.received("api/sdk/1/sdk_challenge_token.json").size());
        assertFalse(SdkManager.getInstance().getPayload().isEmpty());
        assertTrue(f.getActivity().isFinishing());

        // The countdown's end turns the timer red and disables the button.
        server.endAt = System.currentTimeMillis() / 1000 + 2;
        setupAndUpdate();
        ChallengeFragment ended = openScreen();
        waitFor("the end", () -> text(ended, "rankers_sdk_time_limit_timer").equals("00:00:00"));
        assertEquals(color(R.color.rankers_sdk_red1), ((ColorDrawable) view(ended, "rankers_sdk_time_limit_timer_area").getBackground()).getColor());
        assertButton(ended, "チャレンジする！", R.drawable.rankers_sdk_disable_challenge_button, false);
    }

    @Test
    public void withNoLifeLeftAWatchedVideoBringsALifeBack() throws Exception {
        // With adsProbability at 100, the video offer is expected once the lives run out.
        server.adsProbability = 100;
        signIn();
        setupAndUpdate();
        listen();
        // Three challenges, each from a fresh screen, use up the three hearts; each click waits
        // until the session index reads 0.
        for (int i = 1; i <= 3; i++) {
            ChallengeFragment f = openScreen();
            waitFor("the challenge button", () -> SdkManager.getInstance().getSessionIndex() == 0);
            view(f, "rankers_sdk_challenge_button").performClick();
            waitFor("challenge " + i, () -> f.getActivity().isFinishing());
        }

        // The video stocked by the first screen is still there when a later screen opens.
        ChallengeFragment f = openScreen();
        waitFor("the video button", () -> "動画をみてライフを回復！".equals(text(f, "rankers_sdk_challenge_button")));
        assertButton(f, "動画をみてライフを回復！", R.drawable.rankers_sdk_green_button, true);
        assertEquals(0, fullHearts(f));
        // The pattern accepts any seconds, so the next life is between 09:00 and 09:59 away.
        waitFor("the time to a life", () -> text(f, "rankers_sdk_heart_copy_text").matches("あと 09:\\d\\d で回復"));
        // Three analysis posts are expected; their events are compared with containsAll, so their
        // order does not matter.
        waitFor("analytics", () -> server.received("api/sdk/2/analysis.json").size() == 3);
        List<String> sent = new ArrayList<>();
        for (Map<String, String> p : server.received("api/sdk/2/analysis.json")) {
            sent.add(p.get("event"));
        }
        assertTrue(sent.toString(), sent.containsAll(List.of("ads.empty_heart", "ads.stock_enough", "ads.button_appeared")));

        view(f, "rankers_sdk_challenge_button").performClick();
        // Playing the video posts played_ads once; one heart then fills and the button turns back
        // into the challenge button.
        waitFor("played_ads", () -> server.received("api/sdk/2/played_ads.json").size() == 1);
        waitFor("a life back", () -> fullHearts(f) == 1);
        waitFor("the challenge button", () -> "チャレンジする！".equals(text(f, "rankers_sdk_challenge_button")));
        assertButton(f, "チャレンジする！", R.drawable.rankers_sdk_challenge_button, true);
    }

    @Test
    public void maintenanceAndReSignInFromTheChallengeButton() throws Exception {
        signIn();
        setupAndUpdate();
        listen();
        ChallengeFragment f = openScreen();
        Button button = view(f, "rankers_sdk_challenge_button");
        waitFor("the challenge button", () -> SdkManager.getInstance().getSessionIndex() == 0);

        // With maintenance on, the dialog text ends with the window's start and end, each
        // converted from epoch seconds to milliseconds and formatted as a medium date and time in
        // the default locale.
        server.setMaintenance(true);
        button.performClick();
        String message = awaitDialogMessage();
        JSONObject times = maintenanceTimes();
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.getDefault());
        assertEquals("ご迷惑をおかけして申し訳ありません\n\nメンテナンス時間\n"
                + format.format(new Date(times.getLong("start_at") * 1000)) + "-"
                + format.format(new Date(times.getLong("end_at") * 1000)), message);
        // The button stays enabled after the maintenance message.
        assertTrue(button.isEnabled());
        server.setMaintenance(false);

        // With a master token, an expired login token triggers one resignin and stores a new
        // token; no start event is sent.
        String oldToken = SdkManager.getInstance().getLoginToken(game);
        server.expireLoginTokens();
        button.performClick();
        assertEquals("アカウント情報の更新が行われました。もう一度実行してください。", awaitDialogMessage());
        assertEquals(1, server.received("api/sdk/1/resignin.json").size());
        assertNotEquals(oldToken, SdkManager.getInstance().getLoginToken(game));
        assertEquals("[appear]", events.toString());

        // With an empty master token, resignin is not called again, since its count stays 1. The
        // login token is dropped, and OK on the alert finishes the popup.
        SdkManager.getInstance().setMasterToken(game, "");
        server.expireLoginTokens();
        button.performClick();
        waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("アカウント情報の更新が行われました。もう一度実行してください。",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(SdkManager.getInstance().hasLoginToken(game));
        assertEquals(1, server.received("api/sdk/1/resignin.json").size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the popup to close", () -> f.getActivity().isFinishing());
    }

    @Test
    public void ticksGoOnWhenAListenerAddsOrRemovesListeners() {
        // A copy-on-write list is used because ticks append to it while waitFor reads it.
        List<String> ticks = new CopyOnWriteArrayList<>();
        // An array lets each lambda reach itself, so it can remove itself on its first tick.
        TickScheduler.Listener[] once = new TickScheduler.Listener[2];
        for (int i = 0; i < once.length; i++) {
            int n = i;
            once[i] = () -> {
                ticks.add("once" + n);
                TickScheduler.getInstance().removeListener(once[n]);
            };
        }
        // On its first tick this listener adds two that tick once and remove themselves.
        TickScheduler.getInstance().addListener(() -> {
            // Only the first tick, when the list is still empty, adds the two listeners, so they
            // are added just once.
            if (ticks.isEmpty()) {
                TickScheduler.getInstance().addListener(once[0]);
                TickScheduler.getInstance().addListener(once[1]);
            }
            ticks.add("keeper");
        });
        // Passes only if the keeper ticks again after both one-shot listeners have run and removed
        // themselves.
        waitFor("a tick after both", () -> ticks.contains("once0") && ticks.contains("once1")
                && ticks.lastIndexOf("keeper") > Math.max(ticks.indexOf("once0"), ticks.indexOf("once1")));
    }

    @Test
    public void timeTexts() {
        assertEquals("00:00:00", TimeFormatter.formatHms(0));
        assertEquals("00:01:00", TimeFormatter.formatHms(60));
        assertEquals("01:00:00", TimeFormatter.formatHms(3600));
        // 3725 seconds is 1 h, 2 min and 5 s.
        assertEquals("01:02:05", TimeFormatter.formatHms(3725));
        // Hours are not reduced to a day: 86400 + 3661 seconds gives 25 hours.
        assertEquals("25:01:01", TimeFormatter.formatHms(86400 + 3661));
        assertEquals("100:00:00", TimeFormatter.formatHms(100 * 3600));
        assertEquals("00:00", TimeFormatter.formatMs(0));
        assertEquals("01:00", TimeFormatter.formatMs(60));
        assertEquals("02:05", TimeFormatter.formatMs(125));
        // formatMs does not carry minutes into hours: 3600 seconds prints as 60:00.
        assertEquals("60:00", TimeFormatter.formatMs(3600));
    }

    /** The challenge screen of a welcomed player. */
    private ChallengeFragment openScreen() {
        // Marking the welcome as shown for the current competition lets awaitFragment expect the
        // challenge screen.
        SdkManager.getInstance().setCompetitionWelcomeShown(game, SdkManager.getInstance().getCompetition().getId(), true);
        return awaitFragment(showPopup(), ChallengeFragment.class);
    }

    /** The maintenance window the server stand-in set. */
    private JSONObject maintenanceTimes() throws Exception {
        URL url = new URL("http://" + server.apiServer().host() + "/static/maintenance_message.json");
        try (Scanner s = new Scanner(url.openStream(), "UTF-8")) {
            // The "\A" delimiter makes next() return the whole response body as one token.
            return new JSONObject(s.useDelimiter("\\A").next());
        }
    }

    private int color(int id) {
        return game.getResources().getColor(id);
    }

    /**
     * Checks hearts 0 to 2 and counts those whose background was created from heart_full.
     */
    private static int fullHearts(ChallengeFragment f) {
        int full = 0;
        for (int i = 0; i < 3; i++) {
            View heart = view(f, "rankers_sdk_heart" + i);
            full += shadowOf(heart.getBackground()).getCreatedFromResId() == R.drawable.rankers_sdk_heart_full ? 1 : 0;
        }
        return full;
    }

    private static void assertButton(ChallengeFragment f, String text, int background, boolean enabled) {
        Button button = view(f, "rankers_sdk_challenge_button");
        assertEquals(text, button.getText().toString());
        assertEquals(background, shadowOf(button.getBackground()).getCreatedFromResId());
        assertEquals(enabled, button.isEnabled());
    }
}
