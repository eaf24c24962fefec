/*
 * Robolectric tests of a competition whose server requires recording. The first test drives the
 * challenge button, which is refused on a device without the recorder and otherwise starts the
 * game and the recording. It then posts a score that stops the recording and saves a RecordInfo
 * under the SDK's label, and uploads from the upload screen through sign-up, reservation and
 * chunked transfer. The second test walks three refused reservations on the same screen.
 * openUploadScreen stores the popup's controller in popup, and closePopup destroys it after each
 * test.
 */
package co.brivonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.RecordInfo;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.ui.ChallengeFragment;
import co.brivonix.sdk.ui.UploadMovieFragment;

import com.kayac.lobi.libnakamap.rec.LobiRecAPI;
import com.kayac.lobi.sdk.LobiCore;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 7, 9 and 11 with a competition that requires recording: record, post, upload. */
public class UploadTest extends SdkTestSupport {
    /**
     * This is set by openUploadScreen and destroyed after each test.
     */
    private ActivityController<RankersPopupActivity> popup;

    /** Ends the upload popup, so the challenge screen it went back to stops ticking into the next test. */
    @After
    public void closePopup() {
        if (popup != null) {
            popup.destroy();
        }
    }

    @Test
    public void aRequiredRecordingIsRecordedAttachedToTheScoreAndUploaded() throws Exception {
        signIn();
        // With requireRec on, the server marks the competition as needing a recording.
        server.requireRec = true;
        setupAndUpdate();
        listen();
        SdkManager.getInstance().setCompetitionWelcomeShown(game, 1, true);
        ChallengeFragment challenge = awaitFragment(showPopup(), ChallengeFragment.class);
        Button challengeButton = view(challenge, "rankers_sdk_challenge_button");

        // A device without the recorder cannot take part: the game is not started.
        LobiRecAPI.supported = false;
        // The button is disabled while the screen loads, so each tap first waits for it.
        waitFor("challenge button", challengeButton::isEnabled);
        challengeButton.performClick();
        assertEquals("この端末はプレイ録画に対応していないため大会に参加できません。", awaitDialogMessage());
        // Only the appear event was recorded, so the game was not started.
        assertEquals("[appear]", events.toString());
        assertFalse(LobiRecAPI.isCapturing());

        LobiRecAPI.supported = true;
        waitFor("challenge button", challengeButton::isEnabled);
        challengeButton.performClick();
        // Two events means appear, then start.
        waitFor("onStartGame", () -> events.size() == 2);
        assertTrue(events.get(1).startsWith("start:"));
        assertTrue(LobiRecAPI.isCapturing());

        // The score stops the recording and carries its file, saved with the new rank.
        Rankers.getInstance().postScore(game, 2000, "2,000 pt", handler());
        assertEquals(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, awaitResponse()[0]);
        assertFalse(LobiRecAPI.isCapturing());
        // The label names the recording. The record info is loaded under it, and its file carries
        // the same name.
        String label = SdkManager.getInstance().getLabel();
        RecordInfo info = SdkManager.getInstance().loadRecordInfo(game, label);
        assertEquals(label, new File(info.getFilePath()).getName());
        // Rank 1 is expected, since this is the competition's best score in this test.
        assertEquals(Integer.valueOf(1), info.getRank());
        assertEquals("1", info.getCompetitionId());

        UploadMovieFragment upload = openUploadScreen();
        assertEquals("あなたのスコアは現在1位です", text(upload, "rankers_sdk_upload_movie_rank_text"));
        ProgressBar progress = view(upload, "rankers_sdk_upload_movie_progress");
        // The progress bar stays hidden until the upload starts.
        assertEquals(View.INVISIBLE, progress.getVisibility());

        // Upload: sign up with the recorder, post the meta, reserve the video, then upload it.
        Field user = LobiCore.class.getDeclaredField("userName");
        user.setAccessible(true);
        user.set(null, null);
        view(upload, "rankers_sdk_upload_movie_button").performClick();
        assertTrue(LobiCore.isSignedIn());
        // After the upload starts, the popup goes back to the challenge screen.
        awaitFragment(upload.getActivity(), ChallengeFragment.class);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The upload runs in 1024-byte chunks. For a 2500-byte file, maxIndex is 2499 / 1024 = 2,
        // the maximum is 3 chunks, and the progress is left at index 2.
        long maxIndex = (new File(info.getFilePath()).length() - 1) / 1024;
        assertEquals(maxIndex + 1, progress.getMax());
        assertEquals(maxIndex, progress.getProgress());

        // The video id sent with the reservation is later sent again with upload_complete.
        String videoId = server.received("api/sdk/2/reserve_video.json").get(0).get("video_id");
        assertTrue(videoId.startsWith("lobi-"));
        waitFor("upload_complete", () -> server.received("api/sdk/2/upload_complete.json").size() == 1);
        assertEquals(videoId, server.received("api/sdk/2/upload_complete.json").get(0).get("video_id"));
        // Once the upload completes, the label is cleared.
        assertNull(SdkManager.getInstance().getLabel());

        // Once this popup has closed, a later recorded play reaches its own upload screen.
        popup.destroy();
        takeChallengeToken();
        // This time recording starts directly, without the challenge button.
        LobiRecAPI.startRecording();
        Rankers.getInstance().postScore(game, 2500, "2,500 pt", handler());
        assertEquals(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, awaitResponse()[0]);
        String secondLabel = SdkManager.getInstance().getLabel();
        // A new play gets a new label. Its score of 2500 beats 2000, so it is still rank 1.
        assertNotEquals(label, secondLabel);
        assertEquals(Integer.valueOf(1), SdkManager.getInstance().loadRecordInfo(game, secondLabel).getRank());
        upload = openUploadScreen();
        // The upload screen receives the new label as its file name argument.
        assertEquals(secondLabel, upload.getArguments().getString("EXTRA_UPLOAD_MOVIE_FILE_NAME_STRING"));
        assertEquals("あなたのスコアは現在1位です", text(upload, "rankers_sdk_upload_movie_rank_text"));
    }

    @Test
    public void aRefusedReservationShowsWhyAndLetsTheUploadBeTriedAgain() throws Exception {
        signIn();
        server.requireRec = true;
        setupAndUpdate();
        takeChallengeToken();
        LobiRecAPI.startRecording();
        Rankers.getInstance().postScore(game, 2000, "2,000 pt", handler());
        awaitResponse();
        UploadMovieFragment upload = openUploadScreen();
        Button button = view(upload, "rankers_sdk_upload_movie_button");
        // The real token is kept so it can be restored after the stale one.
        String token = SdkManager.getInstance().getPayload();

        // Result 5: the server does not know the challenge.
        SdkManager.getInstance().setPayload("stale-token");
        button.performClick();
        // For this result, the server's own message is shown.
        assertEquals("no score for this challenge", awaitDialogMessage());
        // After each refused attempt, the button becomes usable again.
        waitFor("button enabled", button::isEnabled);
        SdkManager.getInstance().setPayload(token);

        // Result 3: maintenance fetches the maintenance window.
        server.setMaintenance(true);
        button.performClick();
        assertTrue(awaitDialogMessage().startsWith("ご迷惑をおかけして申し訳ありません\n\nメンテナンス時間\n"));
        waitFor("button enabled", button::isEnabled);
        server.setMaintenance(false);

        // Result 2: an expired login token re-signs in, and the reservation ends in a message.
        server.expireLoginTokens();
        button.performClick();
        assertEquals("アカウント情報の更新が行われました。もう一度実行してください。", awaitDialogMessage());
        waitFor("button enabled", button::isEnabled);
        assertEquals(1, server.received("api/sdk/1/resignin.json").size());
        // Each of the three taps made one reservation request. The expired token caused a
        // re-sign-in, not a second reservation.
        assertEquals(3, server.received("api/sdk/2/reserve_video.json").size());
        // None of the refusals leaves the recording marked as uploading.
        assertFalse(SdkManager.getInstance().loadRecordInfo(game, SdkManager.getInstance().getLabel()).getUploading());
    }

    /** The popup the score asked for, opened on its upload screen. */
    private UploadMovieFragment openUploadScreen() {
        Intent intent = shadowOf(game).getNextStartedActivity();
        // The intent must be one the score started for RankersPopupActivity.
        assertEquals(RankersPopupActivity.class.getName(), intent.getComponent().getClassName());
        popup = Robolectric.buildActivity(RankersPopupActivity.class, intent).setup();
        return awaitFragment(popup.get(), UploadMovieFragment.class);
    }
}
