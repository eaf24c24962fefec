/*
 * Pops the activity's back stack, which removes the player when it was the last entry added. The
 * activity is reached through the completion listener's setup runnable, and nothing happens if the
 * fragment is detached.
 */
package co.brivonix.sdk.ui;

import android.support.v4.app.FragmentActivity;

class PopBackStackRunnable implements Runnable {

    final VideoCompletionListener owner;

    PopBackStackRunnable(VideoCompletionListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        FragmentActivity activity = owner.owner.fragment.getActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }
}
