/*
 * Turns each event name in a PendingAnalytics into one postAnalysis request, carrying the current
 * login token and that name. The singleton holds no queue of its own: all requests are issued at
 * once inside enqueue.
 */
package co.brivonix.sdk.competition;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Pair;

import co.brivonix.sdk.net.APIClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Sends pending analytics events to the server, one request per event; results are dropped, as
 * for the other fire-and-forget requests.
 */
public final class AnalyticsQueue {
    @NonNull
    private static final AnalyticsQueue instance = new AnalyticsQueue();

    @NonNull
    public static final AnalyticsQueue getInstance() {
        return instance;
    }

    private AnalyticsQueue() {}

    /**
     * An empty list sends nothing, and a repeated name is sent once per occurrence; the token is
     * read again for each event.
     */
    public final void enqueue(@NonNull Context context, @NonNull PendingAnalytics analytics) {
        for (String event : analytics.events) {
            List<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("sdk_login_token", SdkManager.getInstance().getLoginToken(context)));
            params.add(new Pair<>("event", event));
            // The empty callback means a failed request is neither retried nor reported.
            APIClient.getInstance().postAnalysis(context, params, new APIClient.JsonResponseCallback() {
                @Override
                public void onResult(int responseType, int statusCode, JSONObject object, Exception error) {
                    // NOP
                }
            });
        }
    }
}
