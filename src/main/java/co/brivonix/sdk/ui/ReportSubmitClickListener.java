/*
 * Submits the text typed in the reason dialog. It reads the EditText when the button is pressed
 * and hands the text to the dialog's target fragment through onActivityResult, with request code
 * 1, BUTTON_POSITIVE and the text under EXTRA_REPORT_TEXT_STRING.
 */
package co.brivonix.sdk.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

class ReportSubmitClickListener implements DialogInterface.OnClickListener {

    final EditText input;

    final MovieDetailFragment.ReportReasonDialogFragment dialog;

    ReportSubmitClickListener(MovieDetailFragment.ReportReasonDialogFragment dialog, EditText input) {
        this.dialog = dialog;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Empty input is passed on as an empty string.
        String text = input.getText().toString();

        Fragment f = dialog.getTargetFragment();
        Intent data = new Intent();
        data.putExtra("EXTRA_REPORT_TEXT_STRING", text);

        f.onActivityResult(1, DialogInterface.BUTTON_POSITIVE, data);
    }
}
