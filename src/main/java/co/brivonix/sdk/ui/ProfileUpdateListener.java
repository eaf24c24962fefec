/*
 * Routes the result of the profile upload by response type. Error responses show the error dialog.
 * An invalid token starts a re-sign-in whose result goes to ProfileUpdateRetryListener.
 * Maintenance fetches the maintenance message. Success fetches the competition, which leads on to
 * the challenge screen.
 */
package co.brivonix.sdk.ui;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.net.ResigninHelper;

import org.json.JSONObject;

class ProfileUpdateListener implements APIClient.JsonResponseCallback {

    final UpdateProfileFragment fragment;

    ProfileUpdateListener(UpdateProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int responseType, int statusCode, JSONObject json, Exception exception) {
        switch (responseType) {

            // Statuses 0 and unknown only fail an assertion and show nothing to the user.
            case APIClient.RESPONSE_TYPE_UNKNOWN:
                Trace.assertTrue(false);
                break;

            case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
                fragment.showError(json, exception);
                break;

            case APIClient.RESPONSE_TYPE_INVALID_TOKEN: // 再サインイン
                // The retry listener is given this listener so that it can reach the same
                // fragment.
                ResigninHelper.resignin(fragment.getContext(), new ProfileUpdateRetryListener(ProfileUpdateListener.this));
                break;

            case APIClient.RESPONSE_TYPE_MAINTENANCE:
                fragment.fetchMaintenanceMessage();
                break;

            case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
                fragment.showError(json, exception);
                break;

            case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
                fragment.showError(json, exception);
                break;

            case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE: // Success;
                // The response JSON is not used on success; the competition fetch refreshes the
                // SdkManager state instead.
                fragment.fetchCompetition();
                break;

            default:
                Trace.assertTrue(false);
        }
    }
}
