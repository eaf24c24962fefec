/*
 * One test calls each static RankersBridge entry point and follows the events it causes. It
 * expects every callback to arrive, in order, as the next entry of UnityPlayer.messages, addressed
 * to the "RankersBridge" object. The test drives setup, update, showing the popup, the challenge
 * button, closing the popup and two score posts. awaitMessage waits for the list to reach a given
 * count and checks the method and message of that entry.
 */
package co.brivonix.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import co.brivonix.sdk.Rankers;
import co.brivonix.sdk.RankersPopupActivity;
import co.brivonix.sdk.SdkTestSupport;
import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.ui.ChallengeFragment;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 14: every RankersBridge call and event answers Unity's "RankersBridge" object. */
public class RankersBridgeTest extends SdkTestSupport {

    @Test
    public void everyCallAndEventAnswersUnity() throws Exception {
        // The message list is cleared before the test, so counts start from 1.
        UnityPlayer.messages.clear();
        signIn();
        RankersBridge.setup(game, APP_ID, URL_SCHEME, 3);
        // The version passed to setup is read back as the app version. The second setup form takes
        // no version.
        assertEquals(Integer.valueOf(3), Rankers.getInstance().appVersion(game));
        RankersBridge.setup(game, APP_ID, URL_SCHEME);

        RankersBridge.updateCompetition(game);
        JSONObject update = new JSONObject(awaitMessage(1, "UpdateCompetitionCallback"));
        // The callback JSON holds response_type, response_json and error, and error is JSON null
        // on success.
        assertEquals(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, update.getInt("response_type"));
        assertEquals(19500, update.getJSONObject("response_json").getJSONObject("competition").getInt("money_amount"));
        assertEquals(JSONObject.NULL, update.get("error"));

        SdkManager.getInstance().setCompetitionWelcomeShown(game, 1, true);
        RankersBridge.showCompetition(game);
        // Appear and disappear events carry an empty message.
        assertEquals("", awaitMessage(2, "DidCompetitionAppearCallbackFunc"));
        ActivityController<RankersPopupActivity> popup = Robolectric.buildActivity(RankersPopupActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        ChallengeFragment challenge = awaitFragment(popup.get(), ChallengeFragment.class);
        // The challenge button must be enabled before the click does anything.
        waitFor("challenge button", () -> view(challenge, "rankers_sdk_challenge_button").isEnabled());
        view(challenge, "rankers_sdk_challenge_button").performClick();
        JSONObject start = new JSONObject(awaitMessage(3, "RankersStartGameCallbackFunc"));
        // The start message is the competition JSON itself.
        assertEquals(19500, start.getInt("money_amount"));
        popup.destroy();
        // Destroying the popup sends the disappear event.
        assertEquals("", awaitMessage(4, "DidCompetitionDisappearCallbackFunc"));

        RankersBridge.postScore(game, 2000, "2,000 pt");
        JSONObject posted = new JSONObject(awaitMessage(5, "PostScoreCallback"));
        assertEquals(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, posted.getInt("response_type"));
        assertTrue(posted.getJSONObject("response_json").getBoolean("success"));
        // After the score, the competition appears again as message 6.
        assertEquals("", awaitMessage(6, "DidCompetitionAppearCallbackFunc"));

        // The tagged form; the challenge token is used up, so the server's refusal goes to Unity.
        RankersBridge.postScore(game, 700, "700 pt", "channel-7");
        JSONObject refused = new JSONObject(awaitMessage(7, "PostScoreCallback"));
        assertEquals(Rankers.RESPONSE_TYPE_ERROR_RESPONSE, refused.getInt("response_type"));
        // The used token makes the server refuse with error code 5.
        assertEquals(5, refused.getJSONObject("response_json").getJSONObject("error").getInt("code"));
        // The tag is sent as developer_payload on the second register_score request.
        assertEquals("channel-7", server.received("api/sdk/2/register_score.json").get(1).get("developer_payload"));
    }

    /** The message of the count-th message sent to Unity, which must go to the given method. */
    private static String awaitMessage(int count, String method) {
        // The wait ends once at least count messages have arrived. The entry at count - 1 is the
        // one checked.
        waitFor(method, () -> UnityPlayer.messages.size() >= count);
        String[] message = UnityPlayer.messages.get(count - 1);
        assertEquals("RankersBridge", message[0]);
        assertEquals(method, message[1]);
        return message[2];
    }
}
