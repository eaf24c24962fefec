/*
 * Handles the result of the re-sign-in that ProfileUpdateListener starts after an invalid-token
 * response. Six of the eight listed outcomes end in the error dialog, maintenance fetches the
 * maintenance message, and unlisted response types are ignored.
 */
package co.brivonix.sdk.ui;

import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

class ProfileUpdateRetryListener implements APIClient.JsonResponseCallback {

    final ProfileUpdateListener updateListener;

    ProfileUpdateRetryListener(ProfileUpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public void onResult(int responseType, int statusCode, JSONObject json, Exception exception) {
        switch (responseType) {

            case APIClient.RESPONSE_TYPE_UNKNOWN:
                updateListener.fragment.showError(json, exception);
                break;

            case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
                updateListener.fragment.showError(json, exception);
                break;

            case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
                // A second invalid token shows the error dialog with request code 0, which
                // ProfileErrorDialogRunnable stores in the dialog arguments; the other cases here
                // pass no code.
                updateListener.fragment.showError(json, exception, 0);
                break;

            case APIClient.RESPONSE_TYPE_MAINTENANCE:
                updateListener.fragment.fetchMaintenanceMessage();
                break;

            case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
                updateListener.fragment.showError(json, exception);
                break;

            case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
                updateListener.fragment.showError(json, exception);
                break;

            case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
                updateListener.fragment.showError(json, exception);
                break;

            default:
                // Unlike in ProfileUpdateListener, unknown types here neither assert nor show
                // anything.
                break;
        }
    }
}
