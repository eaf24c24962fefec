/*
 * Positive-button handler for the login error dialog: only when the flag given at construction is
 * true does a press pop the latest back stack entry of the manager that holds the dialog.
 */
package co.brivonix.sdk.ui;

import android.content.DialogInterface;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {

    final LoginFragment.ErrorDialogFragment errorDialog;
    final boolean popBackStackOnOk;

    ErrorDialogClickListener(LoginFragment.ErrorDialogFragment errorDialog, boolean popBackStackOnOk) {
        this.errorDialog = errorDialog;
        this.popBackStackOnOk = popBackStackOnOk;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (popBackStackOnOk) {
            errorDialog.getFragmentManager().popBackStack();
        }
    }
}
