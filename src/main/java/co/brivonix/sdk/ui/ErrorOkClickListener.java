/*
 * Reports the OK press of the movie error dialog to the dialog's target fragment as request code 1
 * with BUTTON_POSITIVE and no data. MoviePlayerFragment answers that pair by popping the back
 * stack.
 */
package co.brivonix.sdk.ui;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;

class ErrorOkClickListener implements DialogInterface.OnClickListener {

    final MoviePlayerFragment.MovieErrorDialogFragment dialog;

    ErrorOkClickListener(MoviePlayerFragment.MovieErrorDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Fragment targetFragment = this.dialog.getTargetFragment();

        targetFragment.onActivityResult(1, DialogInterface.BUTTON_POSITIVE, null);
    }
}
