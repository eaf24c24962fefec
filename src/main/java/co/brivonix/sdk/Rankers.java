/*
 * Public entry point of the SDK: a single, eagerly created instance whose every method forwards to
 * the RankersSdk singleton, so it holds no competition state of its own. Apps call setup with an
 * activity, app id and URL scheme, register an EventListener, then refresh and show competitions
 * and post scores, with network results returned through an APIHandler. The constants are shared
 * with the rest of the SDK; for instance, RESULT_CODE is the request code under which
 * RankersPopupActivity starts the external bind activity and checks its result.
 */
package co.brivonix.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import org.json.JSONObject;

public final class Rankers {
    public static final String Version = "2.2.4";

    public static final int RESULT_CODE = 0xBEEF;

    public static final int ERROR_CODE_CAPTURE_ALREADY_STOPPED = 10001;

    public static final int RESPONSE_TYPE_CLIENT_ERROR = 0;

    public static final int RESPONSE_TYPE_INTERNAL_SERVER_ERROR = 1;

    public static final int RESPONSE_TYPE_MAINTENANCE = 2;

    public static final int RESPONSE_TYPE_ERROR_RESPONSE = 3;

    public static final int RESPONSE_TYPE_SUCESS_RESPONSE = 4;

    /**
     * Created when the class loads; together with the private constructor this makes it the only
     * instance, so getInstance never returns null.
     */
    private static final @NonNull Rankers sInstance = new Rankers();

    private final @NonNull Object[] mCompetitionOpenCloseMutex = new Object[0];

    public interface EventListener {

        void onCompetitionAppear();

        void onCompetitionDisappear();

        void onStartGame(@NonNull JSONObject competitionObject);
    }

    /**
     * Callback for asynchronous calls such as updateCompetition and postScore;
     * RankersPopupActivity passes its own PopupApiHandler when it refreshes a competition.
     */
    public interface APIHandler {

        void onResponse(final int responseType, @Nullable final JSONObject responseData,
                        @Nullable final Exception exception);
    }

    public static final @NonNull Rankers getInstance() {
        return sInstance;
    }

    public final void setup(@NonNull final Activity activity,
                            @NonNull final String appId,
                            @NonNull final String urlScheme) {
        // Plain setup path; the overload below adds an app version and calls initializeWithCode
        // instead.
        RankersSdk.getInstance().initialize(activity, appId, urlScheme);
    }

    /**
     * Variant of setup that also passes an app version through to initializeWithCode.
     */
    public final void setup(@NonNull final Activity activity,
                            @NonNull final String appId,
                            @NonNull final String urlScheme,
                            final int appVersion) {
        RankersSdk.getInstance().initializeWithCode(activity, appId, urlScheme, appVersion);
    }

    public final void setListener(@NonNull final EventListener listener) {
        RankersSdk.getInstance().setEventListener(listener);
    }

    public final @Nullable EventListener getListener() {
        return RankersSdk.getInstance().getEventListener();
    }

    public final @Nullable Integer appVersion(@NonNull final Context context) {
        // The result may be null, hence the boxed Integer rather than an int.
        return RankersSdk.getInstance().getAppVersion(context);
    }

    public final void updateCompetition(@NonNull final Context context,
                                        @NonNull final APIHandler handler) {
        // Named updateCompetition here but runs RankersSdk.refreshSdk; the handler receives the
        // outcome.
        RankersSdk.getInstance().refreshSdk(context, handler);
    }

    public final void showCompetition(@NonNull final Context context) {
        RankersSdk.getInstance().showCompetitionButton(context);
    }

    public final void postScore(@NonNull final Context context,
                                final int score, @NonNull final String label,
                                @NonNull APIHandler handler) {
        // The label travels with the score; the longer overload adds a developer payload.
        RankersSdk.getInstance().postScore(context, score, label, handler);
    }

    /**
     * Same as the shorter postScore, plus a developer payload sent through
     * postScoreWithPayload.
     */
    public final void postScore(@NonNull final Context context,
                                final int score,
                                @NonNull final String label,
                                @NonNull final String developerPayload,
                                @NonNull APIHandler handler) {
        RankersSdk.getInstance().postScoreWithPayload(context, score, label, developerPayload, handler);
    }

    /**
     * Despite the name, this forwards to stopCaptureIfCapturing on RankersSdk.
     */
    public final void disposeScore() {
        RankersSdk.getInstance().stopCaptureIfCapturing();
    }

    public final boolean isCapturing() {
        return RankersSdk.getInstance().isScreenCapturing();
    }

    public final boolean isRecSupported() {
        return RankersSdk.getInstance().isCaptureAvailable();
    }

    /**
     * Private so that sInstance stays the single instance.
     */
    private Rankers() {

    }
}
