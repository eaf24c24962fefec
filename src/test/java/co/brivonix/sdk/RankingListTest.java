/*
 * Robolectric tests of the ranking list, the movie detail screen, its video player and the video
 * report, run against the loopback competition server that SdkTestSupport starts for each test.
 * popupAfterScore brings the SDK to a posted score of 1200 and can reserve a video for it. It then
 * builds the popup from the intent that the score started. rankingList waits for the list fragment
 * to resume. row renders one adapter row and checks its rank, name and score texts. reportWith and
 * send drive the reason dialog through ShadowAlertDialog, and each step waits for a newer dialog
 * to replace the one before it.
 */
package co.brivonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.RankItem;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.ui.MovieDetailFragment;
import co.brivonix.sdk.ui.MoviePlayerFragment;
import co.brivonix.sdk.ui.RankingListFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 10: the ranking list with share, the movie detail, its player and the report. */
public class RankingListTest extends SdkTestSupport {
    @Test
    public void rowsShowRanksTheKingAndShareOnlyTheOwnRow() throws Exception {
        // No video is reserved here, so the rows only carry ranks, the crown and the share button.
        RankersPopupActivity popup = popupAfterScore(false);
        ListView list = view(rankingList(popup), "rankers_sdk_ranking_list_fragment_list_view");
        // あなたの順位, own row, ランキング, Haruka, own entry, Kenta, Mio, space.
        assertEquals(8, list.getAdapter().getCount());
        // Position 1 is the row under the "your rank" header, and it holds the player's own rank 2
        // entry.
        View own = row(list, 1, "2位", "Player 4", "1200 pt");
        assertEquals(View.INVISIBLE, child(own, "prize_king_image_view").getVisibility());
        assertEquals(View.VISIBLE, child(own, "share_result_button").getVisibility());
        // Position 3 is the first entry under the ranking header, and rank 1 is the only rank
        // shown with the crown.
        View king = row(list, 3, "1位", "Haruka", "1500 pt");
        assertEquals(View.VISIBLE, child(king, "prize_king_image_view").getVisibility());
        assertEquals(View.GONE, child(king, "share_result_button").getVisibility());
        // Position 4 is the same player's entry inside the ranking. It shows the same texts, but
        // only the header row at position 1 offers sharing.
        assertEquals(View.GONE, child(row(list, 4, "2位", "Player 4", "1200 pt"), "share_result_button").getVisibility());

        child(own, "share_result_button").performClick();
        // getNextStartedActivity takes the intent that the share tap started from the popup's
        // shadow.
        Intent share = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text must name the server's app and the current rank 2. The message passed to
        // assertTrue is the text itself, so a failure shows it.
        assertTrue(text, text.startsWith(server.appName + "の大会で") && text.contains("現在2位！"));

        // With no own rank item and an empty ranking, a fresh fragment has nothing to list and
        // shows its error text instead of the list.
        SdkManager.getInstance().setMyRankItem(null);
        SdkManager.getInstance().setRankItems(new ArrayList<>());
        RankingListFragment empty = new RankingListFragment();
        // commitNow runs the transaction at once, so the fragment's view exists for the next
        // lines.
        popup.getSupportFragmentManager().beginTransaction().add(empty, "empty").commitNow();
        assertEquals(View.GONE, view(empty, "rankers_sdk_ranking_list_fragment_list_view").getVisibility());
        assertEquals(View.VISIBLE, view(empty, "rankers_sdk_ranking_list_fragment_error_text").getVisibility());
    }

    @Test
    public void movieDetailPlaysTheVideoAndReportsIt() throws Exception {
        // This time video v-4 is reserved for the score but never uploaded.
        RankersPopupActivity popup = popupAfterScore(true);
        // Every rank item, with and without a video status, comes back whole from a Parcel.
        for (RankItem item : SdkManager.getInstance().getRankItems()) {
            Parcel parcel = Parcel.obtain();
            item.writeToParcel(parcel, 0);
            // Rewinding to position 0 lets CREATOR read from the start of what was written.
            // Without it, the read would begin past the written data.
            parcel.setDataPosition(0);
            RankItem back = RankItem.CREATOR.createFromParcel(parcel);
            for (Field f : RankItem.class.getDeclaredFields()) {
                // Static fields such as CREATOR are skipped, so only per-item state is compared.
                // The field name is the failure message.
                if (!Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    assertEquals(f.getName(), f.get(item), f.get(back));
                }
            }
        }

        ListView list = view(rankingList(popup), "rankers_sdk_ranking_list_fragment_list_view");
        // The own video was reserved but not uploaded: a gray placeholder, and a please-wait tap.
        View own = row(list, 1, "2位", "Player 4", "1200 pt");
        // The own thumbnail has no image yet, so its background must be the gray1 color resource.
        assertEquals(popup.getResources().getColor(R.color.rankers_sdk_gray1), ((ColorDrawable) child(own, "movie_thumbnail_image").getBackground()).getColor());
        child(own, "movie_thumbnail_area").performClick();
        // awaitDialogMessage also dismisses the dialog, so the next wait sees only newer dialogs.
        assertEquals("ただいま動画を準備しています。しばらくしてから再度お試しください。", awaitDialogMessage());

        child(row(list, 3, "1位", "Haruka", "1500 pt"), "movie_thumbnail_area").performClick();
        // awaitFragment finds the fragment by a tag equal to its simple class name.
        MovieDetailFragment detail = awaitFragment(popup, MovieDetailFragment.class);
        assertEquals("Haruka", text(detail, "rankers_sdk_movie_detail_user_player_name_text"));
        assertEquals("1位", text(detail, "rankers_sdk_movie_detail_user_rank_text"));
        assertEquals("1500 pt", text(detail, "rankers_sdk_movie_detail_user_score_text"));

        // Tapping the detail thumbnail opens the player for Haruka's seeded video.
        view(detail, "rankers_sdk_movie_detail_thumbnail_area").performClick();
        MoviePlayerFragment player = awaitFragment(popup, MoviePlayerFragment.class);
        String video = "http://" + server.apiServer().host() + "/videos/seed-video-1.mp4";
        VideoView videoView = view(player, "rankers_sdk_movie_player_video");
        // The player sets the URI after loading, so the test polls the shadow until the address
        // appears.
        waitFor("the video address", () -> video.equals(shadowOf(videoView).getVideoURIString()));
        // An error the video reports after the player was left shows nothing.
        MediaPlayer.OnErrorListener onError = shadowOf(videoView).getOnErrorListener();
        popup.onBackPressed();
        // Back pops the player off the stack. The wait ends only when the player is removed and
        // the detail screen has resumed again.
        waitFor("the detail screen", () -> !player.isAdded() && detail.isResumed());
        // The late error must report itself as handled by returning true.
        assertTrue(onError.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));

        // This is the path under which the server records report requests.
        String report = "api/sdk/1/report_video.json";
        assertEquals("通報理由に何も入力されていません", reportWith(detail, ""));
        // Replacing the NUL characters of a 1001-char array gives a reason of 1001 characters, one
        // over the 1000 limit shown in the message.
        String tooLong = new String(new char[1001]).replace('\0', 'あ');
        assertEquals("通報理由は1000文字までです。現在1001文字です。", reportWith(detail, tooLong));
        // Both the empty reason and the overlong one are refused before any request is sent.
        assertEquals(0, server.received(report).size());
        assertEquals("ありがとうございます。\n通報を受け付けました。", reportWith(detail, "Not their own play"));
        // The request carries the typed reason, and player_id "1" for the reported video's player.
        assertEquals("Not their own play", server.received(report).get(0).get("reason"));
        assertEquals("1", server.received(report).get(0).get("player_id"));
        // An expired login token re-signs in, and the detail screen asks for the report again.
        server.expireLoginTokens();
        assertEquals("アカウント情報の更新が行われました。もう一度実行してください。", reportWith(detail, "Again"));
        // The expired token causes exactly one re-sign-in request.
        assertEquals(1, server.received("api/sdk/1/resignin.json").size());

        // A report that can't be sent offers the reason input again, holding the text typed.
        server.stop();
        view(detail, "rankers_sdk_movie_detail_report_movie_text").performClick();
        // send returns the dialog that answered the reason dialog, which here is the error.
        AlertDialog error = send("Lost in transit");
        assertEquals("エラーが発生したため、操作を実行できませんでした。", shadowOf(error).getMessage().toString());
        // Pressing OK on the error brings back a reason dialog, which must be a different dialog
        // from the error.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the reason dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != error
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The new reason dialog's EditText still holds the text typed before the failure.
        assertEquals("Lost in transit", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
    }

    /** A signed-in player scores (and reserves a video); the popup opens on the challenge screen. */
    private RankersPopupActivity popupAfterScore(boolean reserveVideo) {
        signIn();
        setupAndUpdate();
        // Competition 1's welcome is marked as already shown.
        SdkManager.getInstance().setCompetitionWelcomeShown(game, 1, true);
        // The challenge token becomes the payload, which postScore signs the score with.
        String token = takeChallengeToken();
        Rankers.getInstance().postScore(game, 1200, "1200 pt", handler());
        awaitResponse();
        // This is the popup intent started by the score. It is read before the reservation so that
        // no later intent takes its place.
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (reserveVideo) {
            // The reservation sends the login token and competition 1 from params(), plus the
            // challenge token and the video id v-4.
            List<Pair<String, String>> params = params();
            params.add(new Pair<>("sdk_challenge_token", token));
            params.add(new Pair<>("video_id", "v-4"));
            // The callback adds null to responses only so that awaitResponse has something to wait
            // for.
            APIClient.getInstance().postReserveVideo(game, params, (type, status, json, error) -> responses.add(null));
            awaitResponse();
            // Updating the competition again reloads the rank items after the reservation, before
            // the popup is built.
            Rankers.getInstance().updateCompetition(game, handler());
            awaitResponse();
        }
        return Robolectric.buildActivity(RankersPopupActivity.class, intent).setup().get();
    }

    /** The challenge screen's first tab, a sibling in the activity's fragment manager. */
    private static RankingListFragment rankingList(RankersPopupActivity popup) {
        // The list tab is a sibling in the activity's fragment manager, so the test waits until
        // one is resumed.
        waitFor("the ranking list", () -> popup.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RankingListFragment && f.isResumed()));
        return (RankingListFragment) popup.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RankingListFragment).findFirst().get();
    }

    private static View row(ListView list, int position, String rank, String name, String score) {
        // Passing null as convertView makes the adapter build a fresh row view for this position.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(rank, ((TextView) child(row, "rank_text")).getText().toString());
        assertEquals(name, ((TextView) child(row, "player_name_text")).getText().toString());
        assertEquals(score, ((TextView) child(row, "score_text")).getText().toString());
        return row;
    }

    private static <T extends View> T child(View row, String name) {
        // Row ids share the prefix "rankers_sdk_ranking_list_item_", so a name such as "rank_text"
        // resolves to "rankers_sdk_ranking_list_item_rank_text" in the app's package.
        return row.findViewById(row.getResources().getIdentifier("rankers_sdk_ranking_list_item_" + name, "id", row.getContext().getPackageName()));
    }

    /** Taps report, types the reason, sends it; returns the message that answers. */
    private static String reportWith(MovieDetailFragment detail, String reason) {
        // The report text opens the reason dialog that send fills in.
        view(detail, "rankers_sdk_movie_detail_report_movie_text").performClick();
        send(reason);
        return awaitDialogMessage();
    }

    /** Types the reason into the reason dialog once it shows and sends it; returns the answer. */
    private static AlertDialog send(String reason) {
        // The wait passes once any showing dialog is the latest, which is the reason dialog the
        // tap just opened.
        waitFor("the reason dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(reason);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The answer is any newer dialog that shows after sending. Comparing identity with the
        // reason dialog keeps the wait from ending at once.
        waitFor("the answer", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private List<Pair<String, String>> params() {
        // The list is mutable, so callers can append more parameters to it.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(game)));
        params.add(new Pair<>("competition_id", "1"));
        return params;
    }
}
