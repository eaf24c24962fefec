/*
 * A dialog click listener whose onClick has no body, so its button does nothing beyond the usual
 * AlertDialog dismiss.
 */
package co.brivonix.sdk.ui;

import android.content.DialogInterface;
import android.support.annotation.NonNull;

/**
 * A click listener class that does nothing
 */

class NoopDialogClickListener implements DialogInterface.OnClickListener {
    
    @NonNull
    private final UpdateProfileFragment.ChallengeConfirmDialogFragment fragment;
    
    NoopDialogClickListener(
            @NonNull
            UpdateProfileFragment.ChallengeConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
    
    }
}
