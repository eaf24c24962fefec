/*
 * Reports a click by calling the confirm dialog's target fragment's onActivityResult directly,
 * with request code 2, RESULT_OK and no intent. A target fragment must be set before the dialog is
 * shown, because getTargetFragment is used as is.
 */
package co.brivonix.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

/**
 * A click listener class that reports a positive result to the target fragment.
 */

class RetryDialogClickListener implements DialogInterface.OnClickListener {
    
    @NonNull
    private final UpdateProfileFragment.ChallengeConfirmDialogFragment fragment;
    
    RetryDialogClickListener(
            @NonNull
            UpdateProfileFragment.ChallengeConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.getTargetFragment().onActivityResult(
                2,
                Activity.RESULT_OK,
                null
        );
    }
}
