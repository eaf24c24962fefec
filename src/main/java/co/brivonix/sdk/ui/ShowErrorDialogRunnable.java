/*
 * Shows LoginFragment.ErrorDialogFragment on the login fragment's fragment manager, passing the
 * message and back-stack flag as arguments that the dialog reads in onCreateDialog. Nothing is
 * shown if the fragment has lost its activity by the time this runs.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

class ShowErrorDialogRunnable implements Runnable {

    final LoginFragment fragment;
    final String message;
    final boolean popBackStack;

    ShowErrorDialogRunnable(LoginFragment fragment, String message, boolean popBackStack) {
        this.fragment = fragment;
        this.message = message;
        this.popBackStack = popBackStack;
    }

    @Override
    public void run() {
        // Checked again here because a runnable posted with runOnUiThread can run after the
        // fragment was detached.
        if (fragment.getActivity() != null) {
            Bundle args = new Bundle();
            args.putString("EXTRA_MESSAGE_STRING", message);
            args.putBoolean("EXTRA_NEED_POP_BACK_STACK_BOOLEAN", popBackStack);
            DialogFragment dialog = new LoginFragment.ErrorDialogFragment();
            dialog.setArguments(args);
            dialog.show(fragment.getFragmentManager(), DialogFragment.class.getSimpleName());
        }
    }
}
