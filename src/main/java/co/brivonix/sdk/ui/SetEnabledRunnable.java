/*
 * Applies an enabled flag on the UI thread to the popup's close area and challenge button, then
 * passes the same flag to every other fragment in the owner's FragmentManager that implements
 * BooleanResultListener.
 */
package co.brivonix.sdk.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import java.util.List;

class SetEnabledRunnable implements Runnable {

    final ChallengeFragment owner;

    final boolean isEnable;

    SetEnabledRunnable(ChallengeFragment owner, boolean isEnable) {
        this.owner = owner;
        this.isEnable = isEnable;
    }

    @Override
    public void run() {
        // A detached owner gets no changes at all.
        if (owner.getActivity() != null) {
            View[] views = new View[] {
                    owner.closeArea,
                    owner.challengeButton
            };

            for (View v : views) {
                v.setEnabled(isEnable);
            }

            FragmentManager fm = owner.getFragmentManager();
            List<Fragment> fragments = fm.getFragments();

            if (fragments != null) {
                for (Fragment f : fragments) {
                    // The owner is skipped because its onResult, on the main thread, would run a
                    // new SetEnabledRunnable at once and recurse without end.
                    if (f instanceof BooleanResultListener && f != owner) {
                        ((BooleanResultListener) f).onResult(isEnable);
                    }
                }
            }
        }
    }
}
