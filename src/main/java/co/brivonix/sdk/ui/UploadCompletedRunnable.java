/*
 * Runs on the UI thread after an upload completes. It always sets uploadFinished, and it switches
 * the popup root to ChallengeFragment only while the fragment is resumed. When the fragment is not
 * resumed, onResume later sees the flag and makes the same switch, so a completion that arrives
 * while the player is on top is still acted on.
 */
package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import co.brivonix.sdk.ui.image.ResourceIds;

/**
 * A runnable class that marks the upload as finished and, if the fragment is resumed, returns to ChallengeFragment.
 */

class UploadCompletedRunnable implements Runnable {
    
    @NonNull
    private final MovieUploadListener listener;
    
    UploadCompletedRunnable(@NonNull MovieUploadListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void run() {
        // Set before the resumed check so the switch deferred to onResume still takes place.
        listener.fragment.uploadFinished = true;
        
        if (listener.fragment.resumed) {
            FragmentActivity activity = listener.fragment.getActivity();
            if (activity != null) {
                ChallengeFragment fragment = new ChallengeFragment();
                FragmentManager fm = activity.getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(ResourceIds.getViewId(activity, "rankers_sdk_rankers_popup_activity_root_view_group"), fragment, ChallengeFragment.class.getSimpleName());
                ft.commit();
            }
        }
    }
}
