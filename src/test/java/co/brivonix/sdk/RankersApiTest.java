/*
 * Calls the SDK's public entry points and some lower client methods against the test server, and
 * checks the response type, the JSON and the server-side requests each one produces. Results come
 * back through handler() and awaitResponse() as an array: the response type first, the JSON second
 * and the error third. Tests change the server's state mid-test (maintenance, minimum version,
 * expired tokens, a replacement handler through serve) to push one call down different paths. The
 * last test works on the on-disk key-value database directly, to check what survives a restart and
 * a schema upgrade.
 */
package co.brivonix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.Competition;
import co.brivonix.sdk.competition.model.RecordInfo;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.storage.KeyValueStore;

import com.kayac.lobi.libnakamap.rec.LobiRecAPI;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1, 9, 12 and 17: the SDK's public calls, and the store they keep their state in. */
public class RankersApiTest extends SdkTestSupport {

    @Test
    public void setupKeepsTheAppVersionAndUpdateReturnsTheCompetition() throws Exception {
        // Setup without a version argument stores no app version.
        Rankers.getInstance().setup(game, APP_ID, URL_SCHEME);
        assertNull(Rankers.getInstance().appVersion(game));

        JSONObject result = setupAndUpdate();
        // setupAndUpdate passes version 3, and it is kept.
        assertEquals(Integer.valueOf(3), Rankers.getInstance().appVersion(game));
        assertTrue(result.getBoolean("success"));
        assertFalse(result.getBoolean("update_required"));
        assertTrue(result.has("reference_time"));
        JSONObject competition = result.getJSONObject("competition");
        // The expected 19500 adds each prize amount times the number of places it covers: 10000
        // once, 3000 twice and 500 seven times.
        assertEquals(10000 + 3000 * 2 + 500 * 7, competition.getInt("money_amount"));
        assertEquals(3, competition.getJSONArray("rank_items").length());
        assertEquals("Haruka", competition.getJSONArray("rank_items").getJSONObject(0).getString("player_name"));
        // The player has no rank yet, so my_rank_item is JSON null.
        assertEquals(JSONObject.NULL, competition.get("my_rank_item"));
        // The stored version 3 is sent as a string with the competition request.
        assertEquals("3", server.received("api/sdk/2/competition.json").get(0).get("app_version"));

        signIn();
        // A minimum version above the stored 3 sets update_required.
        server.minAppVersion = 4;
        Rankers.getInstance().updateCompetition(game, handler());
        result = (JSONObject) awaitResponse()[1];
        assertTrue(result.getBoolean("update_required"));
    }

    @Test
    public void noCompetitionAnswersSuccessFalse() throws Exception {
        // Competition id 0 leaves no competition. That still comes back as a success response, but
        // its success flag is false.
        server.competitionId = 0;
        Rankers.getInstance().setup(game, APP_ID, URL_SCHEME);
        Rankers.getInstance().updateCompetition(game, handler());
        Object[] response = awaitResponse();
        assertEquals(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, response[0]);
        assertFalse(((JSONObject) response[1]).getBoolean("success"));
    }

    @Test
    public void maintenanceAndErrorsMapToTheirResponseTypes() throws Exception {
        Rankers.getInstance().setup(game, APP_ID, URL_SCHEME);
        server.setMaintenance(true);
        Rankers.getInstance().updateCompetition(game, handler());
        Object[] response = awaitResponse();
        assertEquals(Rankers.RESPONSE_TYPE_MAINTENANCE, response[0]);
        // In maintenance the response type changes, and the server's message is passed through.
        assertEquals("Under maintenance", ((JSONObject) response[1]).getString("message"));
        server.setMaintenance(false);

        // A URL scheme the server does not accept gives an error response with error code 1.
        SdkManager.getInstance().setSdkUrlScheme(game, "othergame");
        Rankers.getInstance().updateCompetition(game, handler());
        response = awaitResponse();
        assertEquals(Rankers.RESPONSE_TYPE_ERROR_RESPONSE, response[0]);
        assertEquals(1, ((JSONObject) response[1]).getJSONObject("error").getInt("code"));

        // A server that answers without a body: 503 gets the built-in message; 401 to the server
        // status re-signs in, which without a master token fails; 500 is a server error; a 403
        // with no body at all is a client error.
        int[] status = {503, 0};
        // status[0] is the code and status[1] is the length given to sendResponseHeaders. In the
        // JDK server, 0 sends a chunked empty body and -1 sends no body.
        serve(exchange -> {
            exchange.sendResponseHeaders(status[0], status[1]);
            exchange.close();
        });
        Rankers.getInstance().updateCompetition(game, handler());
        response = awaitResponse();
        assertEquals(Rankers.RESPONSE_TYPE_MAINTENANCE, response[0]);
        // The built-in maintenance message carries error code 1234.
        assertEquals(1234, ((JSONObject) response[1]).getJSONObject("error").getInt("code"));

        status[0] = 401;
        Rankers.getInstance().updateCompetition(game, handler());
        assertEquals(Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR, awaitResponse()[0]);

        // Replaces the stored server status with an empty one before the 500 case.
        SdkManager.getInstance().setServerStatus(new co.brivonix.sdk.competition.model.ServerStatus(new JSONObject()), 0);
        status[0] = 500;
        Rankers.getInstance().updateCompetition(game, handler());
        assertEquals(Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR, awaitResponse()[0]);

        status[0] = 403;
        status[1] = -1;
        Rankers.getInstance().updateCompetition(game, handler());
        response = awaitResponse();
        assertEquals(Rankers.RESPONSE_TYPE_CLIENT_ERROR, response[0]);
        // With no body, the failure surfaces as an IOException in the third slot.
        assertTrue(response[2] instanceof IOException);
    }

    @Test
    public void anExpiredLoginTokenReSignsInWithTheMasterToken() throws Exception {
        signIn();
        String oldToken = SdkManager.getInstance().getLoginToken(game);
        setupAndUpdate();
        // Expiring the tokens after sign-in makes the next authenticated request fail.
        server.expireLoginTokens();

        Rankers.getInstance().updateCompetition(game, handler());
        // The first call still reports a server error, but it makes exactly one resignin request,
        // which stores a new login token. The retry then succeeds.
        assertEquals(Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR, awaitResponse()[0]);
        assertEquals(1, server.received("api/sdk/1/resignin.json").size());
        assertNotEquals(oldToken, SdkManager.getInstance().getLoginToken(game));
        Rankers.getInstance().updateCompetition(game, handler());
        assertEquals(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, awaitResponse()[0]);

        // Without a master token no re-sign-in is possible, and the stale login token is dropped.
        SdkManager.getInstance().setMasterToken(game, "");
        server.expireLoginTokens();
        Rankers.getInstance().updateCompetition(game, handler());
        assertEquals(Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR, awaitResponse()[0]);
        assertFalse(SdkManager.getInstance().hasLoginToken(game));
    }

    @Test
    public void postScoreRanksThePlayerAndOpensOnePopupAtATime() throws Exception {
        signIn();
        setupAndUpdate();
        listen();

        // Each score needs a fresh challenge token, which takeChallengeToken supplies.
        takeChallengeToken();
        Rankers.getInstance().postScore(game, 2000, "2,000 pt", handler());
        Object[] response = awaitResponse();
        assertEquals(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, response[0]);
        assertTrue(((JSONObject) response[1]).getBoolean("success"));
        // A score of 2000 puts the player first.
        assertEquals(1, SdkManager.getInstance().getMyRankItem().getPlayerRank());
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(RankersPopupActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("[appear]", events.toString());
        // The popup is kept open from here until it is destroyed below.
        ActivityController<RankersPopupActivity> popup = Robolectric.buildActivity(RankersPopupActivity.class, intent).setup();

        // While the popup is open, a second score opens none.
        takeChallengeToken();
        // The overload with a payload sends it as developer_payload, here on the second register
        // request.
        Rankers.getInstance().postScore(game, 700, "700 pt", "channel-7", handler());
        assertEquals(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, awaitResponse()[0]);
        assertEquals("channel-7", server.received("api/sdk/2/register_score.json").get(1).get("developer_payload"));
        assertNull(shadowOf(game).getNextStartedActivity());
        // Still only the first appear event is recorded.
        assertEquals(1, events.size());

        // Once it has closed, the next score opens it again.
        popup.destroy();
        takeChallengeToken();
        Rankers.getInstance().postScore(game, 900, "900 pt", handler());
        assertEquals(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, awaitResponse()[0]);
        assertEquals(RankersPopupActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // Destroying the popup added disappear, and the next score added a new appear.
        assertEquals("[appear, disappear, appear]", events.toString());

        // The challenge token was used up: the server refuses the score.
        Rankers.getInstance().postScore(game, 900, "900 pt", handler());
        response = awaitResponse();
        assertEquals(Rankers.RESPONSE_TYPE_ERROR_RESPONSE, response[0]);
    }

    @Test
    public void captureCallsAnswerFromTheRecorder() throws Exception {
        // isCapturing follows the recorder's state, and disposeScore stops it. Clearing the
        // recorder's supported flag makes isRecSupported false.
        assertTrue(Rankers.getInstance().isRecSupported());
        LobiRecAPI.startRecording();
        assertTrue(Rankers.getInstance().isCapturing());
        Rankers.getInstance().disposeScore();
        assertFalse(Rankers.getInstance().isCapturing());
        LobiRecAPI.supported = false;
        assertFalse(Rankers.getInstance().isRecSupported());
    }

    @Test
    public void remainingApiClientCalls() throws Exception {
        APIClient client = APIClient.getInstance();
        String base = "http://" + server.apiServer().host() + "/";
        // The ad key, space included, is put into the path after m/redirects/store/ without
        // escaping, followed by /2.
        assertEquals(base + "m/redirects/store/ad key/2", client.applicationInstallAnalysis("ad key").toString());
        // For a repeated key the last value wins ("c=" then "c=b" gives b), and values are
        // percent-decoded (x%3Dy becomes x=y).
        assertEquals("b", client.parseQuery("a=1&b=x%3Dy&c=&c=b").get("c"));
        assertEquals("x=y", client.parseQuery("b=x%3Dy").get("b"));

        // A score registered while a recording is required is undone until its video is uploaded.
        signIn();
        setupAndUpdate();
        // Scores now require a recording, so the registered score stays pending and can be
        // cancelled below.
        server.requireRec = true;
        takeChallengeToken();
        Rankers.getInstance().postScore(game, 2000, "2,000 pt", handler());
        awaitResponse();
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(game)));
        params.add(new Pair<>("sdk_challenge_token", SdkManager.getInstance().getPayload()));
        params.add(new Pair<>("competition_id", "1"));
        List<JSONObject> results = new ArrayList<>();
        client.postCancelReservedScore(game, params, (type, status, json, error) -> results.add(json));
        waitFor("cancel", () -> !results.isEmpty());
        assertTrue(results.get(0).getBoolean("success"));
        // The cancel result is a success that carries no my_rank_item.
        assertFalse(results.get(0).has("my_rank_item"));

        // Image bytes are fetched once, then served from the cache.
        String icon = base + "img/app/icon.png";
        List<byte[]> bytes = new ArrayList<>();
        client.getBytes(icon, (type, status, data, error) -> bytes.add(data));
        waitFor("bytes", () -> bytes.size() == 1);
        client.getBytes(icon, (type, status, data, error) -> bytes.add(data));
        waitFor("cached bytes", () -> bytes.size() == 2);
        assertTrue(bytes.get(0).length > 0);
        // The second call returns the very same array and makes no second request.
        assertSame(bytes.get(0), bytes.get(1));
        assertEquals(1, server.received("img/app/icon.png").size());

        // The cache holds 5 MiB of bytes: of two 3 MiB images, the first is fetched again.
        List<String> asked = new CopyOnWriteArrayList<>();
        // A second server that answers every path with 3 MiB (3 << 20 = 3145728 bytes) of zeros
        // and records each path asked.
        String big = "http://" + serve(exchange -> {
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, 3 << 20);
            exchange.getResponseBody().write(new byte[3 << 20]);
            exchange.close();
        }).host();
        for (String path : new String[] {"/a.png", "/b.png", "/a.png"}) {
            bytes.clear();
            client.getBytes(big + path, (type, status, data, error) -> bytes.add(data));
            waitFor(path, () -> bytes.size() == 1);
        }
        // a and b together make 6 MiB, over the 5 MiB limit, so a is evicted and asked for again:
        // three requests in all.
        assertEquals(List.of("/a.png", "/b.png", "/a.png"), asked);
    }

    @Test
    public void competitionJsonWithoutPrizeFieldsFallsBackToDefaults() throws Exception {
        // Without a prize list, money_amount is 0.
        assertEquals(0, new Competition(new JSONObject("{\"competition_id\": 2}")).toJson(null, new ArrayList<>()).getInt("money_amount"));
        // Numbers and numeric strings are both read. Rank 1 to "1" worth "100" gives 100, and the
        // band from 2 to 3 without an amount adds nothing.
        Competition partial = new Competition(new JSONObject("{\"prize_money_list\": [{\"rank_lower\": 1, \"rank_upper\": \"1\","
                + " \"money_amount\": \"100\"}, {\"rank_lower\": 2, \"rank_upper\": 3}]}"));
        assertEquals(100, partial.toJson(null, new ArrayList<>()).getInt("money_amount"));
    }

    @Test
    public void storedValuesSurviveARestartAndAVersionOneDatabaseUpgrades() throws Exception {
        // Builds a version-1 database by hand at the SDK's path: a single key-value table holding
        // one login token.
        game.getDatabasePath("rankers.sqlite").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(game.getDatabasePath("rankers.sqlite"), null);
        old.execSQL("CREATE TABLE tbl_key_value (c_key TEXT NOT NULL, c_value TEXT NOT NULL, PRIMARY KEY(c_key));");
        ContentValues values = new ContentValues();
        values.put("c_key", "KEY_LOGIN_TOKEN");
        values.put("c_value", "token-from-v1");
        old.insert("tbl_key_value", null, values);
        old.setVersion(1);
        old.close();

        // The SDK opens and upgrades that file and still reads the version-1 token.
        assertEquals("token-from-v1", SdkManager.getInstance().getLoginToken(game));
        SdkManager.getInstance().saveRecordInfo(game, new RecordInfo("movie.mp4", "/cache/movie.mp4", "1", "v-1", "url", 4, true));

        // Setting the static helper to null by reflection forces the store to reopen the database,
        // as it would after a process restart.
        Field helper = KeyValueStore.class.getDeclaredField("helper");
        helper.setAccessible(true);
        helper.set(null, null);
        // Every field of the record (path, rank, uploading flag) and the old token must read back
        // after the reopen.
        RecordInfo info = SdkManager.getInstance().loadRecordInfo(game, "movie.mp4");
        assertEquals("/cache/movie.mp4", info.getFilePath());
        assertEquals(Integer.valueOf(4), info.getRank());
        assertTrue(info.getUploading());
        assertEquals("token-from-v1", SdkManager.getInstance().getLoginToken(game));
    }
}
