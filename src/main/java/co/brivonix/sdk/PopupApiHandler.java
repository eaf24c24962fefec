/*
 * Routes a Rankers.APIHandler response to RankersPopupActivity. Client-error,
 * internal-server-error and error responses go to activity.showResult with 0 as the last argument.
 * Maintenance asks RankersPopupActivity for its maintenance message. Success posts a
 * PopupFragmentLauncher built from this handler onto the activity's UI thread, and any other code
 * is ignored.
 */
package co.brivonix.sdk;

import org.json.JSONObject;

/**
 * RankersPopupActivity のAPIハンドラ
 */
class PopupApiHandler implements Rankers.APIHandler {
    /**
     * The popup that every branch reports to, fixed at construction.
     */
    final RankersPopupActivity activity;

    PopupApiHandler(RankersPopupActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResponse(int code, JSONObject json, Exception error) {
        switch (code) {
            case Rankers.RESPONSE_TYPE_CLIENT_ERROR:
                activity.showResult(json, error, 0);
                break;
            case Rankers.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
                activity.showResult(json, error, 0);
                break;
            case Rankers.RESPONSE_TYPE_MAINTENANCE:
                RankersPopupActivity.requestMaintenanceMessage(activity, 0);
                break;
            case Rankers.RESPONSE_TYPE_ERROR_RESPONSE:
                activity.showResult(json, error, 0);
                break;
            case Rankers.RESPONSE_TYPE_SUCESS_RESPONSE:
                // Run on the UI thread.
                activity.runOnUiThread(new PopupFragmentLauncher(this));
                break;
            default:
                break;
        }
    }

}
