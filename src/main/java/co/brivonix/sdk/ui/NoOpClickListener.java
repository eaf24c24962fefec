/*
 * Button handler for ReportReasonDialogFragment that does nothing on click, so the dialog only
 * goes through its default dismissal.
 */
package co.brivonix.sdk.ui;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    final MovieDetailFragment.ReportReasonDialogFragment dialog;

    NoOpClickListener(MovieDetailFragment.ReportReasonDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface d, int which) {}
}
