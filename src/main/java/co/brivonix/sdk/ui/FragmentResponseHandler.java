package co.brivonix.sdk.ui;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.net.APIClient;

import org.json.JSONObject;

/**
 * Callback for the re-sign-in after a report request. It reports to the report callback's detail
 * screen and dispatches on the method code.
 */
class FragmentResponseHandler implements APIClient.JsonResponseCallback {
    final ReportCallback reportCallback;

    FragmentResponseHandler(ReportCallback reportCallback) {
        this.reportCallback = reportCallback;
    }

    @Override
    public void onResult(int method, int responseCode, JSONObject json, Exception e) {
        MovieDetailFragment fragment = this.reportCallback.fragment;
        if (fragment != null) {
            switch (method) {
                // Codes 0 and any unlisted value only disable tracing. Code 3 asks for the
                // maintenance message, and 1, 2, 4, 5 and 6 all report the outcome.
                case 0:
                    Trace.setEnabled(false);
                    break;
                case 1:
                    fragment.notifyReportResult(json, e, 2, this.reportCallback.reason, fragment);
                    break;
                case 2:
                    fragment.notifyReportResult(json, e, 2, this.reportCallback.reason, fragment);
                    break;
                case 3:
                    fragment.requestMaintenanceMessage();
                    break;
                case 4:
                    fragment.notifyReportResult(json, e, 2, this.reportCallback.reason, fragment);
                    break;
                case 5:
                    fragment.notifyReportResult(json, e, 2, this.reportCallback.reason, fragment);
                    break;
                case 6:
                    fragment.notifyReportResult(json, e, 2, this.reportCallback.reason, fragment);
                    break;
                default:
                    Trace.setEnabled(false);
                    break;
            }
        }
    }
}
