package co.brivonix.sdk.ui;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

/**
 * Callback for the re-sign-in after a report request. It reports to the report callback's detail
 * screen and dispatches on the response type.
 */
class FragmentResponseHandler implements APIClient.JsonResponseCallback {
    final ReportCallback reportCallback;

    FragmentResponseHandler(ReportCallback reportCallback) {
        this.reportCallback = reportCallback;
    }

    @Override
    public void onResult(int responseType, int responseCode, JSONObject json, Exception e) {
        MovieDetailFragment fragment = this.reportCallback.fragment;
        if (fragment != null) {
            switch (responseType) {
                // Codes 0 and any unlisted value only fail an assertion. Code 3 asks for the
                // maintenance message, and 1, 2, 4, 5 and 6 all report the outcome.
                case APIClient.RESPONSE_TYPE_UNKNOWN:
                    Trace.assertTrue(false);
                    break;
                case APIClient.RESPONSE_TYPE_CLIENT_ERROR:
                    fragment.notifyReportResult(json, e, 2, this.reportCallback.reason, fragment);
                    break;
                case APIClient.RESPONSE_TYPE_INVALID_TOKEN:
                    fragment.notifyReportResult(json, e, 2, this.reportCallback.reason, fragment);
                    break;
                case APIClient.RESPONSE_TYPE_MAINTENANCE:
                    fragment.requestMaintenanceMessage();
                    break;
                case APIClient.RESPONSE_TYPE_INTERNAL_SERVER_ERROR:
                    fragment.notifyReportResult(json, e, 2, this.reportCallback.reason, fragment);
                    break;
                case APIClient.RESPONSE_TYPE_ERROR_RESPONSE:
                    fragment.notifyReportResult(json, e, 2, this.reportCallback.reason, fragment);
                    break;
                case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE:
                    fragment.notifyReportResult(json, e, 2, this.reportCallback.reason, fragment);
                    break;
                default:
                    Trace.assertTrue(false);
                    break;
            }
        }
    }
}
