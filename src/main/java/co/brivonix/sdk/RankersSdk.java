/*
 * Singleton entry point that initializes the SDK, refreshes the current competition and posts
 * scores, talking to the server through APIClient and keeping shared state in SdkManager.
 * initialize runs first, or initializeWithCode, which also stores an app version: it keeps the
 * Activity weakly, prepares KeyValueStore, stores the SDK id and URL scheme, re-registers
 * ActivityTracker and registers the recorder. refreshSdk fetches server status first unless the
 * lowest sync-state bit is set, then requests the competition and reports a rebuilt summary.
 * postScore and postScoreWithPayload build score parameters and stop recording when the
 * competition requires it; registerScore then posts them and may open RankersPopupActivity.
 */
package co.brivonix.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;

import co.brivonix.sdk.competition.ActivityTracker;
import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.Competition;
import co.brivonix.sdk.competition.model.RankItem;
import co.brivonix.sdk.competition.model.RecordInfo;
import co.brivonix.sdk.competition.model.ServerStatus;
import co.brivonix.sdk.log.SdkLog;
import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.net.ResigninHelper;
import co.brivonix.sdk.recording.LobiRecorder;
import co.brivonix.sdk.storage.KeyValueStore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK implementation class that does the actual work.
 *
 * RankersSdkのすべてをまかないます。
 */
public class RankersSdk {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lazy
     * locking.
     */
    @NonNull
    private final static RankersSdk instance = new RankersSdk();

    /**
     * RankersSdkのインスタンスを返します。シングルトン。
     *
     * @return インスタンス
     */
    @NonNull
    public final static RankersSdk getInstance() { return instance; }

    /**
     * Private, so the static instance is the only object and callers must go through getInstance.
     */
    private RankersSdk() {}

    /** メインスレッドに処理を投げるためのハンドラ */
    @NonNull
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by initialize; held weakly, so a finished Activity can still be collected.
     */
    private WeakReference<Activity> activity = null;

    /** イベントリスナ */
    @Nullable
    Rankers.EventListener eventListener = null;

    /**
     * The tag is taken from the public Rankers class, not this one, so log lines written here
     * appear under the Rankers name.
     */
    @NonNull
    static final String TAG = Rankers.class.getSimpleName();

    /**
     * SDKの初期化をします。
     *
     * @param activity Activity
     * @param sdkId SDK ID
     * @param urlScheme App Url scheme
     * @param appVersion App version number
     */
    public final void initializeWithCode(@NonNull Activity activity, @NonNull String sdkId, @NonNull String urlScheme,
                                    int appVersion) {
        // The version is saved as a string before initialize runs, and getAppVersion parses it
        // back; for example, 12 is stored as "12" and later sent as app_version.
        SdkManager.getInstance().setAppVersion(activity, String.valueOf(appVersion));
        initialize(activity, sdkId, urlScheme);
    }

    /**
     * SDKの初期化をします。
     *
     * @param activity Activity
     * @param sdkId SDK ID
     * @param urlScheme App Url scheme
     */
    public final void initialize(@NonNull Activity activity, @NonNull String sdkId, @NonNull String urlScheme) {
        // Replaces any Activity kept by an earlier call.
        this.activity = new WeakReference<>(activity);

        // keystoreの準備
        KeyValueStore.init(activity);

        // The SDK id and URL scheme are stored in SdkManager with the Activity as Context;
        // refreshSdk later reads the scheme back to send as sdk_urlscheme.
        SdkManager.getInstance().setSdkId(activity, sdkId);
        SdkManager.getInstance().setSdkUrlScheme(activity, urlScheme);
        ((Application) activity.getApplicationContext()).unregisterActivityLifecycleCallbacks(ActivityTracker.getInstance());
        ((Application) activity.getApplicationContext()).registerActivityLifecycleCallbacks(ActivityTracker.getInstance());
        // The tracker is unregistered before it is registered again, so repeated initialize calls
        // leave one registration, not several. Any label left from an earlier recording is cleared
        // here.
        SdkManager.getInstance().setLabel(null);

        // Recorder work comes last, after the key-value store and the SdkManager values are in
        // place.
        LobiRecorder.getInstance().register(activity);

        LobiRecorder.removeAllUploads();
    }

    /**
     * AppVersionを返します。
     *
     * @return app version number
     */
    @Nullable
    public final Integer getAppVersion(@NonNull Context context) {
        // Reads the string stored by initializeWithCode; null or empty gives null, otherwise
        // Integer.parseInt converts it, so "12" gives 12. A stored string that is not a whole
        // number makes parseInt throw NumberFormatException to the caller.
        String appVersion = SdkManager.getInstance().getAppVersion(context);
        if (TextUtils.isEmpty(appVersion)) {
            return null;
        } else {
            return Integer.parseInt(appVersion);
        }
    }
    
    /**
     * イベントリスナを設定します。
     *
     * @param eventListener イベントリスナ
     */
    public final void setEventListener(@NonNull Rankers.EventListener eventListener) {
        // Replaces any earlier listener. showCompetitionButton calls its onCompetitionAppear, and
        // so does a successful score post that opens the popup.
        this.eventListener = eventListener;
    }

    /**
     * イベントリスナを返します。
     *
     * @return eventListener
     */
    @Nullable
    public final Rankers.EventListener getEventListener() {
        return this.eventListener;
    }

    /**
     * SDKの設定を更新します。
     * コールバックは非同期です。
     *
     * @param handler APIハンドラ
     */
    public final void refreshSdk(@NonNull final Context context, @NonNull final Rankers.APIHandler handler) {
        // The competition request is wrapped in a Runnable so it can run right away, or only after
        // a successful server-status refresh, as chosen at the end of this method.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                List<Pair<String, String>> params = new ArrayList<>();
                // The URL scheme is always sent; the login token and app version are added only
                // when SdkManager or getAppVersion return a value.
                params.add(new Pair<>("sdk_urlscheme", SdkManager.getInstance().getSdkUrlScheme(context)));
                if (SdkManager.getInstance().getLoginToken(context) != null) {
                    params.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(context)));
                }
                // An app version of 12 is sent as app_version=12; with none stored the key is left
                // out. getAppVersion parses the stored string on both calls.
                if (getAppVersion(context) != null) {
                    params.add(new Pair<>("app_version", String.valueOf(getAppVersion(context))));
                }

                // Only the success branch below is posted to the main thread; the other branches
                // call the handler from whichever callback thread delivers them.
                APIClient.getInstance().getCompetition(context, params, new APIClient.JsonResponseCallback() {
                    @Override
                    public void onResult(int code, int statusCode, @Nullable final JSONObject json, @Nullable Exception error) {
                        // Each APIClient response type maps to the Rankers code of the same name
                        // before the caller's handler hears it; statusCode is never read.
                        switch (code) {
                            case APIClient.RESPONSE_TYPE_UNKNOWN:
                                Trace.assertTrue(false);
                                break;
                            case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
                                // Only the exception reaches the handler; any body is dropped.
                                handler.onResponse(Rankers.RESPONSE_TYPE_CLIENT_ERROR,
                                        null, error);
                                break;
                            case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
                                // The caller's handler goes to ResigninHelper.resignin, so nothing
                                // is reported from this callback for an invalid token.
                                ResigninHelper.resignin(context, handler, null);
                                break;
                            case APIClient.RESPONSE_TYPE_MAINTENANCE:
                                // A maintenance reply without a body triggers a second request for
                                // the message; a reply with a body is forwarded as it is.
                                if (json == null) {
                                    APIClient.getInstance().getMaintenanceMessage(context, new APIClient.JsonResponseCallback() {
                                        @Override
                                        public void onResult(int code, int statusCode, JSONObject json, Exception error) {
                                            JSONObject maintenanceMessage;
                                            // When the message request returns
                                            // RESPONSE_TYPE_ERROR_RESPONSE, its body is used as
                                            // the message; any other outcome, success included,
                                            // falls back to APIClient's maintenanceMessage().
                                            switch (code) {
                                                case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
                                                    maintenanceMessage = json;
                                                    break;
                                                default:
                                                    maintenanceMessage = APIClient.getInstance().maintenanceMessage();
                                                    break;
                                            }
                                            // Either way the handler hears maintenance, with no
                                            // exception.
                                            handler.onResponse(Rankers.RESPONSE_TYPE_MAINTENANCE,
                                                    maintenanceMessage, null);
                                        }
                                    });
                                } else {
                                    handler.onResponse(Rankers.RESPONSE_TYPE_MAINTENANCE,
                                            json, null);
                                }
                                break;
                            case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
                                // A server error forwards neither the body nor the exception.
                                handler.onResponse(Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR,
                                        null, null);
                                break;
                            case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
                                // Error responses pass their body on unchanged, with no exception.
                                handler.onResponse(Rankers.RESPONSE_TYPE_ERROR_RESPONSE,
                                        json, null);
                                break;
                            case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
                                // Parsing and the handler call are posted to a Handler on the main
                                // Looper, so SdkManager updates and the success callback happen on
                                // the UI thread.
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // optJSONObject returns null when competition is missing
                                        // or not an object; that case is still reported as
                                        // success, with the body {"success":false}.
                                        JSONObject competitionJson = json.optJSONObject("competition");
                                        if (competitionJson == null) {
                                            try {
                                                // The literal is valid JSON, so this catch is not
                                                // expected to run.
                                                JSONObject result = new JSONObject("{ \"success\" : false }");
                                                handler.onResponse(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, result,
                                                        null);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Trace.assertTrue(false);
                                            }
                                        } else {
                                            // The new Competition is stored before its id is read
                                            // back and checked, so a competition with id 0 still
                                            // replaces the stored one while the caller is told
                                            // success false.
                                            Competition competition = new Competition(competitionJson);
                                            SdkManager.getInstance().setCompetition(competition);
                                            if (SdkManager.getInstance().getCompetition().getId() == 0) {
                                                try {
                                                    JSONObject result = new JSONObject("{ \"success\" : false }");
                                                    handler.onResponse(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, result,
                                                            null);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    Trace.assertTrue(false);
                                                }
                                            } else {
                                                // Rank data is read only when the competition has a
                                                // non-empty app name; otherwise the stored rank list
                                                // and my rank item keep their earlier values.
                                                if (!TextUtils.isEmpty(competition.getAppName())) {
                                                    JSONArray rankItemJsonArray = json.optJSONArray("rank_items");
                                                    if (rankItemJsonArray != null) {
                                                        List<RankItem> rankItems = new ArrayList<>();
                                                        // optJSONObject(i) gives null for an element that is
                                                        // not an object, and that null is passed to RankItem
                                                        // as it is.
                                                        for (int i = 0; i < rankItemJsonArray.length(); i++) {
                                                            RankItem rank = new RankItem(rankItemJsonArray.optJSONObject(i));
                                                            rankItems.add(rank);
                                                        }
                                                        SdkManager.getInstance().setRankItems(rankItems);
                                                    }

                                                    // Unlike rank_items, a missing my_rank_item clears
                                                    // the stored item to null rather than keeping the
                                                    // old one.
                                                    JSONObject rankItemJson = json.optJSONObject("my_rank_item");
                                                    if (rankItemJson != null) {
                                                        RankItem rankItem = new RankItem(rankItemJson);
                                                        SdkManager.getInstance().setMyRankItem(rankItem);
                                                    } else {
                                                        SdkManager.getInstance().setMyRankItem(null);
                                                    }
                                                }

                                                // optLong returns 0 when the key is missing, and
                                                // that 0 is still passed to setRestoredAt.
                                                long referenceTime = json.optLong("restored_at_unixtime");
                                                SdkManager.getInstance().setRestoredAt(referenceTime);

                                                // The reply is rebuilt, not forwarded. It holds
                                                // success true, update_required (false when absent)
                                                // and reference_time. It also holds the competition
                                                // serialized with the rank data now in SdkManager,
                                                // which may come from an earlier response when the
                                                // app name was empty.
                                                Map<String, Object> map = new HashMap<>();
                                                map.put("success", true);
                                                map.put("update_required", json.optBoolean("update_required", false));
                                                // The reference_time passed back is whatever
                                                // SdkManager derives after setRestoredAt, not the raw
                                                // server value.
                                                map.put("reference_time", SdkManager.getInstance().getServerTimeOffset());
                                                map.put("competition", SdkManager.getInstance().getCompetition().toJson(
                                                        SdkManager.getInstance().getMyRankItem(), SdkManager.getInstance().getRankItems()));
                                                JSONObject newJson = new JSONObject(map);

                                                // Only this branch reports success true from the
                                                // competition request.
                                                handler.onResponse(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, newJson, null);
                                            }
                                        }
                                    }
                                });
                                break;
                            default:
                                Trace.assertTrue(false);
                                break;
                        }
                    }
                });
            }
        };

        // When the lowest sync-state bit is set, server status counts as already synced and the
        // competition request runs at once on the calling thread; state 3 runs it now, while state
        // 2 fetches server status first.
        if ((SdkManager.getInstance().getSyncState() & 1) > 0) {
            r.run();
        } else {
            // The client-error, maintenance, server-error and error outcomes each store a null
            // server status stamped with the current seconds before reporting; only success goes
            // on to the competition request.
            APIClient.getInstance().getRefreshSDK(context, new APIClient.JsonResponseCallback() {
                @Override
                public void onResult(int code, int statusCode, JSONObject json, Exception error) {
                    switch (code) {
                        case APIClient.RESPONSE_TYPE_UNKNOWN:
                            Trace.assertTrue(false);
                            break;
                        case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
                            // The assertion holds only when there is an exception to inspect.
                            Trace.assertTrue(error != null);
                            SdkManager.getInstance().setServerStatus(null, System.currentTimeMillis() / 1000L);
                            handler.onResponse(Rankers.RESPONSE_TYPE_CLIENT_ERROR,
                                    null, error);
                            break;
                        case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
                            // As for the competition request, code 2 re-signs in, and the handler
                            // hears the result.
                            Trace.assertTrue(false);
                            ResigninHelper.resignin(context, handler, null);
                            break;
                        case APIClient.RESPONSE_TYPE_MAINTENANCE:
                            SdkManager.getInstance().setServerStatus(null, System.currentTimeMillis() / 1000L);
                            if (json == null) {
                                APIClient.getInstance().getMaintenanceMessage(context, new APIClient.JsonResponseCallback() {
                                    @Override
                                    public void onResult(int code, int statusCode, JSONObject json, Exception error) {
                                        JSONObject maintenanceMessage;
                                        switch (code) {
                                            case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
                                                maintenanceMessage = json;
                                                break;
                                            default:
                                                maintenanceMessage = APIClient.getInstance().maintenanceMessage();
                                                break;
                                        }
                                        handler.onResponse(Rankers.RESPONSE_TYPE_MAINTENANCE,
                                                maintenanceMessage, null);
                                    }
                                });
                            } else {
                                handler.onResponse(Rankers.RESPONSE_TYPE_MAINTENANCE,
                                        json, null);
                            }
                            break;
                        case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
                            SdkManager.getInstance().setServerStatus(null, System.currentTimeMillis() / 1000L);
                            handler.onResponse(Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR,
                                    null, null);
                            break;
                        case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
                            // A body is expected here, since it is the only detail forwarded to
                            // the handler.
                            Trace.assertTrue(json != null);
                            SdkManager.getInstance().setServerStatus(null, System.currentTimeMillis() / 1000L);
                            handler.onResponse(Rankers.RESPONSE_TYPE_ERROR_RESPONSE,
                                    json, null);
                            break;
                        case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
                            Trace.assertTrue(json != null);
                            // Success stores the parsed status first, then runs the competition
                            // request on the thread that delivered this callback.
                            ServerStatus serverStatus = new ServerStatus(json);
                            SdkManager.getInstance().setServerStatus(serverStatus, System.currentTimeMillis() / 1000L);
                            r.run();
                            break;
                        default:
                            Trace.assertTrue(false);
                            break;
                    }
                }
            });
        }

    }

    /**
     * ポップアップを表示します。
     *
     * @param context コンテキスト
     */
    public final void showCompetitionButton(@NonNull final Context context) {
        // The checks run in order. With no stored competition, an error explaining the call order
        // is logged. A local end time not after now logs that the competition is closed; end time
        // 1000 with now 1000 gives 0, which counts as closed. Only otherwise is the popup started.
        if (SdkManager.getInstance().getCompetition() == null) {
            SdkLog.error(TAG, "competition not found. You must call `updateCompetition` method before call `showCompetitionButton` method");
            SdkLog.error(TAG, "and check `updateCompetition` method callback response.");
        } else if (SdkManager.getInstance().getCompetition().getLocalEndTime() - System.currentTimeMillis() / 1000L <= 0) {
            SdkLog.error(TAG, "competition is already closed.");

        } else {
            // The Context passed in starts RankersPopupActivity; the listener, if set, hears
            // onCompetitionAppear right after startActivity returns.
            Intent intent = new Intent(context, RankersPopupActivity.class);
            context.startActivity(intent);

            if (eventListener != null) {
                eventListener.onCompetitionAppear();
            }
        }
    }

    /**
     * スコアを登録します。
     *
     * @param context コンテキスト
     * @param score スコア
     * @param scoreString スコア文字列
     * @param handler APIハンドラ コールバックを受け取ります。
     */
    public final void postScore(@NonNull final Context context, int score, @NonNull String scoreString,
                  @NonNull Rankers.APIHandler handler) {
        // A competition must already be stored in SdkManager, since its id and require-rec flag
        // are read without a null check.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(context)));
        // The payload and its signature go out together as sdk_challenge_token and
        // challenge_score_sign.
        params.add(new Pair<>("sdk_challenge_token", SdkManager.getInstance().getPayload()));
        params.add(new Pair<>("challenge_score_sign", SdkManager.getInstance().signPayload(context)));
        params.add(new Pair<>("competition_id", String.valueOf(SdkManager.getInstance().getCompetition().getId())));
        // A score of 1500 with scoreString "1,500 pts" sends score=1500 and score_string=1,500
        // pts.
        params.add(new Pair<>("score", String.valueOf(score)));
        params.add(new Pair<>("score_string", scoreString));

        // A competition that requires recording sends the score through the capture path, which
        // may attach the recording file; otherwise the score is registered with no file path.
        if (SdkManager.getInstance().getCompetition().getRequireRec()) {
            postScoreWithCapture(context, params, handler);
        } else {
            registerScore(context, params, null, handler);
        }
    }

    /**
     * ディベロッパーペイロード付きでスコアを登録します。
     *
     * @param context コンテキスト
     * @param score スコア
     * @param scoreString スコア文字列
     * @param developerPayload ディベロッパーペイロード
     * @param handler APIハンドラ コールバックを受け取ります。
     */
    public final void postScoreWithPayload(@NonNull Context context, int score, @NonNull String scoreString,
                        @NonNull String developerPayload, @NonNull Rankers.APIHandler handler) {
        // Builds the same list as postScore, plus developer_payload as the last entry; the rest of
        // the flow is identical.
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(context)));
        params.add(new Pair<>("sdk_challenge_token", SdkManager.getInstance().getPayload()));
        params.add(new Pair<>("challenge_score_sign", SdkManager.getInstance().signPayload(context)));
        params.add(new Pair<>("competition_id", String.valueOf(SdkManager.getInstance().getCompetition().getId())));
        params.add(new Pair<>("score", String.valueOf(score)));
        params.add(new Pair<>("score_string", scoreString));
        params.add(new Pair<>("developer_payload", developerPayload));

        if (SdkManager.getInstance().getCompetition().getRequireRec()) {
            postScoreWithCapture(context, params, handler);
        } else {
            registerScore(context, params, null, handler);
        }
    }

    /**
     * 録画中であれば録画を停止します。
     */
    public final void stopCaptureIfCapturing() {
        // rec api is available AND rec is now capturing
        if (LobiRecorder.isLobiCorePresent() && LobiRecorder.isRecAPIPresent() && LobiRecorder.isCapturing()) {
            // The returned path is ignored and this call only stops the recording; if any of the
            // three checks fails, nothing happens.
            LobiRecorder.stopRecordingAndFetchPath(new LobiRecorder.PathCallback() {
                @Override
                public void onPathResult(boolean alreadyStopped, String s) {
                    // NOP
                }
            });
        }
    }

    /**
     * 録画中かどうかを返します
     * @return 録画中かどうか
     */
    public final boolean isScreenCapturing() {
        // Asks the recorder directly, without the presence checks that stopCaptureIfCapturing
        // makes first.
        return LobiRecorder.isCapturing();
    }

    /**
     * 録画をサポートする端末かどうかを返します
     * @return 録画をサポートするかどうか
     */
    public final boolean isCaptureAvailable() {
        return LobiRecorder.isRecSupported();
    }

    /**
     * Used only when the competition requires recording. With the recorder API present it stops
     * recording and ties the file to the score; without it, or when no file path comes back, the
     * score is registered with no file.
     */
    private final void postScoreWithCapture(@NonNull final Context context, @NonNull final List<Pair<String, String>> params,
                         @NonNull final Rankers.APIHandler handler) {
        // rec api is available
        if (LobiRecorder.isLobiCorePresent() && LobiRecorder.isRecAPIPresent()) {
            // Registration waits for the recorder to report the stopped recording's path, so the
            // score is sent from that callback.
            LobiRecorder.stopRecordingAndFetchPath(new LobiRecorder.PathCallback() {
                @Override
                public void onPathResult(boolean alreadyStopped, @Nullable String filePath) {
                    if (filePath == null) {
                        registerScore(context, params, null, handler);
                    } else {
                        // The record key is the last path segment, so a path ending in
                        // /rec/abc.mp4 gives abc.mp4.
                        String recordKey = Uri.parse(filePath).getLastPathSegment();

                        // The saved record info for this key is read back to see whether a file
                        // path was already stored.
                        RecordInfo recordInfo = SdkManager.getInstance().loadRecordInfo(context, recordKey);

                        SdkLog.debug(TAG, "alreadyStopped : " + alreadyStopped);
                        SdkLog.debug(TAG, "filePath : " + filePath);

                        // A recording that had already stopped and has no saved file path is
                        // refused. The handler gets an error response whose error object holds
                        // ERROR_CODE_CAPTURE_ALREADY_STOPPED and a message, and no score is
                        // posted.
                        if (alreadyStopped && TextUtils.isEmpty(recordInfo.getFilePath())) {
                            SdkLog.error(TAG, "screen capturing is already stopped. can not upload this score.");

                            JSONObject json = new JSONObject();
                            Map<String, Object> map = new HashMap<>();
                            map.put("code", Rankers.ERROR_CODE_CAPTURE_ALREADY_STOPPED);
                            map.put("message", "[E-10001] プレイ途中で録画が停止したためスコアの投稿ができません");
                            try {
                                json.put("error", new JSONObject(map));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Trace.assertTrue(false);
                            }
                            // The label is cleared so no record key stays attached after a refused
                            // score.
                            SdkManager.getInstance().setLabel(null);
                            handler.onResponse(Rankers.RESPONSE_TYPE_ERROR_RESPONSE, json, null);
                        } else {
                            // Otherwise the record key becomes the label, and a fresh RecordInfo
                            // with the new file path is saved before the score is posted with that
                            // path.
                            SdkManager.getInstance().setLabel(recordKey);
                            // The id, upload URL and rank are reset to null here; the success path
                            // in registerScore fills in the competition id and rank.
                            RecordInfo r = new RecordInfo(recordInfo.getRecordKey(), filePath,
                                    null, null, null, null,
                                    false);
                            SdkManager.getInstance().saveRecordInfo(context, r);

                            registerScore(context, params, filePath, handler);
                        }
                    }
                }
            });
        } else {
            // Without the recorder API the score still goes out, only without a file.
            registerScore(context, params, null, handler);
        }
    }

    /**
     * Posts the score and maps each response type to a Rankers code as refreshSdk does. On success
     * it updates rank data on the main thread and reports {"success":true}. When
     * SdkManager.setEnabled(false) returns true, it also starts the popup, saving the player's
     * rank into the recording's RecordInfo when a video is required.
     */
    private final void registerScore(@NonNull final Context context,
                                    @NonNull final List<Pair<String, String>> params, @Nullable final String filePath,
                                    @NonNull final Rankers.APIHandler handler) {

        APIClient.getInstance().postRegisterScore(context, params, new APIClient.JsonResponseCallback() {
            @Override
            public void onResult(int code, int statusCode, @Nullable final JSONObject json, @Nullable Exception error) {
                switch (code) {
                    case APIClient.RESPONSE_TYPE_UNKNOWN:
                        Trace.assertTrue(false);
                        break;
                    case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
                        Trace.assertTrue(error != null);
                        // Only the exception is passed on; any body is dropped.
                        handler.onResponse(Rankers.RESPONSE_TYPE_CLIENT_ERROR, null, error);
                        break;
                    case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
                        // As in refreshSdk, the caller's handler is handed to ResigninHelper and
                        // this callback reports nothing itself.
                        ResigninHelper.resignin(context, handler, null);
                        break;
                    case APIClient.RESPONSE_TYPE_MAINTENANCE:
                        // Maintenance is handled as in refreshSdk: fetch the message when the
                        // reply has no body, and forward the body otherwise.
                        if (json == null) {
                            APIClient.getInstance().getMaintenanceMessage(context, new APIClient.JsonResponseCallback() {
                                @Override
                                public void onResult(int code, int statusCode, JSONObject json, Exception error) {
                                    JSONObject maintenanceMessage;
                                    switch (code) {
                                        case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
                                            maintenanceMessage = json;
                                            break;
                                        default:
                                            maintenanceMessage = APIClient.getInstance().maintenanceMessage();
                                            break;
                                    }
                                    handler.onResponse(Rankers.RESPONSE_TYPE_MAINTENANCE,
                                            maintenanceMessage, null);
                                }
                            });
                        } else {
                            handler.onResponse(Rankers.RESPONSE_TYPE_MAINTENANCE,
                                    json, null);
                        }
                        break;
                    case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
                        handler.onResponse(Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR,
                                null, null);
                        break;
                    case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
                        handler.onResponse(Rankers.RESPONSE_TYPE_ERROR_RESPONSE,
                                json, null);
                        break;
                    case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
                        // Rank updates, the success report and the popup launch all run on the
                        // main thread, in that order.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A missing rank_items array leaves the stored rank list
                                // unchanged.
                                JSONArray rankItemJsonArray = json.optJSONArray("rank_items");
                                if (rankItemJsonArray != null) {
                                    List<RankItem> rankItems = new ArrayList<>();
                                    for (int i = 0; i < rankItemJsonArray.length(); i++) {
                                        RankItem rank = new RankItem(rankItemJsonArray.optJSONObject(i));
                                        rankItems.add(rank);
                                    }
                                    SdkManager.getInstance().setRankItems(rankItems);
                                }

                                // Unlike refreshSdk, a RankItem is always built and stored, even
                                // when my_rank_item is missing and optJSONObject returns null.
                                JSONObject rankItemJson = json.optJSONObject("my_rank_item");
                                RankItem rankItem = new RankItem(rankItemJson);
                                SdkManager.getInstance().setMyRankItem(rankItem);

                                try {
                                    // The caller hears success before the popup decision below, so
                                    // the report does not depend on whether a popup opens.
                                    JSONObject result = new JSONObject("{ \"success\" : true }");
                                    handler.onResponse(Rankers.RESPONSE_TYPE_SUCESS_RESPONSE, result, null);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Trace.assertTrue(false);
                                }

                                // The popup opens only when no popup is open: setEnabled(false)
                                // returns true until RankersPopupActivity.onDestroy sets it back.
                                if (SdkManager.getInstance().setEnabled(false)) {
                                    Intent intent = new Intent(context, RankersPopupActivity.class);
                                    // The rank goes into the recording's RecordInfo only when the
                                    // server sets required_video (false when absent) and this
                                    // score came with a file path; otherwise the label is cleared.
                                    if (json.optBoolean("required_video", false) && !TextUtils.isEmpty(filePath)) {
                                        String recordKey = Uri.parse(filePath).getLastPathSegment();

                                        RecordInfo recordInfo = SdkManager.getInstance().loadRecordInfo(context, recordKey);

                                        // update rank number
                                        RecordInfo r = new RecordInfo(recordInfo.getRecordKey(), recordInfo.getFilePath(),
                                                String.valueOf(SdkManager.getInstance().getCompetition().getId()),
                                                recordInfo.getVideoId(), recordInfo.getUploadUrl(),
                                                Integer.valueOf(rankItem.getPlayerRank()),
                                                false);
                                        // The key, file, video id and upload URL are kept, and the
                                        // competition id and player rank are filled in;
                                        // competition 42 and rank 3 store "42" and 3.
                                        SdkManager.getInstance().saveRecordInfo(context, r);
                                    } else {
                                        SdkManager.getInstance().setLabel(null);
                                    }

                                    // FLAG_ACTIVITY_SINGLE_TOP stops a second copy from being
                                    // created when the popup is already on top of the task.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    context.startActivity(intent);

                                    // The listener is told only after startActivity, and only when
                                    // one is set.
                                    if (eventListener != null) {
                                        eventListener.onCompetitionAppear();
                                    }
                                }
                            }
                        });
                        break;
                    default:
                        Trace.assertTrue(false);
                        break;
                }
            }
        });
    }

}
