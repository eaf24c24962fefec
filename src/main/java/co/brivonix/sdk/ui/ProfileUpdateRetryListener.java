package co.brivonix.sdk.ui;

import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

/**
 * Handles the re-sign-in result; every status other than 3 ends in an error dialog.
 */
class ProfileUpdateRetryListener implements APIClient.JsonResponseCallback {

    final ProfileUpdateListener updateListener;

    ProfileUpdateRetryListener(ProfileUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void onResult(int responseType, int statusCode, JSONObject json, Exception exception) {
        switch (responseType) {

            case 0:
                updateListener.fragment.showError(json, exception);
                break;

            case 1:
                updateListener.fragment.showError(json, exception);
                break;

            // Request code 0 is attached so the error path can close the activity.
            case 2:
                updateListener.fragment.showError(json, exception, 0);
                break;

            case 3:
                updateListener.fragment.fetchMaintenanceMessage();
                break;

            case 4:
                updateListener.fragment.showError(json, exception);
                break;

            case 5:
                updateListener.fragment.showError(json, exception);
                break;

            // Even status 6 reports an error, and the upload is not resent.
            case 6:
                updateListener.fragment.showError(json, exception);
                break;

            default:
                break;
        }
    }
}
