/*
 * Positive-button listener for MessageDialogFragment; pressing the button closes the dialog by
 * itself, so onClick does nothing.
 */
package co.brivonix.sdk.ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final UpdateProfileFragment.MessageDialogFragment dialog;

    DismissClickListener(UpdateProfileFragment.MessageDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // NOOP. ダイアログを閉じ、どこにも遷移しない
    }
}
