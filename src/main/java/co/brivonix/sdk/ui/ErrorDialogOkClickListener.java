package co.brivonix.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

/**
 * OK of the upload screen's error dialog: reports RESULT_OK to the dialog's target fragment under
 * the request code, unless the code is -1.
 */
class ErrorDialogOkClickListener implements DialogInterface.OnClickListener {

    final UploadMovieFragment.ErrorDialogFragment dialog;
    final int subcode;

    ErrorDialogOkClickListener(UploadMovieFragment.ErrorDialogFragment dialog, int subcode) {
        this.dialog = dialog;
        this.subcode = subcode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (subcode != -1) {
            Fragment target = dialog.getTargetFragment();
            if (target != null) {
                target.onActivityResult(subcode, Activity.RESULT_OK, null);
            }
        }
    }
}
