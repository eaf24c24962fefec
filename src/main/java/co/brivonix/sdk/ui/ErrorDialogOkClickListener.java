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
    final int requestCode;

    ErrorDialogOkClickListener(UploadMovieFragment.ErrorDialogFragment dialog, int requestCode) {
        this.dialog = dialog;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (requestCode != -1) {
            Fragment target = dialog.getTargetFragment();
            if (target != null) {
                target.onActivityResult(requestCode, Activity.RESULT_OK, null);
            }
        }
    }
}
