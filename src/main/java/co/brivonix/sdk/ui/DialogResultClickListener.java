/*
 * Passes the report error dialog's positive click back as a result. With a target fragment, that
 * fragment's onActivityResult gets the stored request code, BUTTON_POSITIVE and the report text;
 * without one, the dialog's own onActivityResult is called with no data.
 */
package co.brivonix.sdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

class DialogResultClickListener implements DialogInterface.OnClickListener {

    final String text;

    final int requestCode;

    final MovieDetailFragment.ReportErrorDialogFragment dialog;

    DialogResultClickListener(MovieDetailFragment.ReportErrorDialogFragment dialog, int requestCode, String text) {
        this.dialog = dialog;
        this.requestCode = requestCode;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A request code of -1 means no result was asked for, so the click does nothing.
        if (requestCode != -1) {
            Fragment targetFragment = this.dialog.getTargetFragment();
            if (targetFragment != null) {
                Intent data = new Intent();
                data.putExtra("EXTRA_REPORT_TEXT_STRING", text);

                targetFragment.onActivityResult(requestCode, DialogInterface.BUTTON_POSITIVE, data);
            } else {
                this.dialog.onActivityResult(requestCode, DialogInterface.BUTTON_POSITIVE, null);
            }
        }
    }
}
