package co.brivonix.sdk;

import org.json.JSONObject;

/**
 * RankersPopupActivity のAPIハンドラ
 */
class PopupApiHandler implements Rankers.APIHandler {
    /**
     * Held so that RankersSdk results can be sent to the popup, which follows the codes in
     * RankersSdk.
     */
    final RankersPopupActivity activity;

    PopupApiHandler(RankersPopupActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResponse(int code, JSONObject json, Exception error) {
        // These handler codes come from RankersSdk: 0 is a network error, 1 and 3 are server
        // errors, 2 is maintenance and 4 is success.
        switch (code) {
            case 0:
                activity.showResult(json, error, 0);
                break;
            case 1:
                activity.showResult(json, error, 0);
                break;
            case 2:
                RankersPopupActivity.requestMaintenanceMessage(activity, 0);
                break;
            case 3:
                activity.showResult(json, error, 0);
                break;
            case 4:
                // Run on the UI thread.
                activity.runOnUiThread(new PopupFragmentLauncher(this));
                break;
            default:
                break;
        }
    }

}
