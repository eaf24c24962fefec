/*
 * After the competition fetch, switches the popup from the profile screen to ChallengeFragment on
 * the UI thread. One transaction removes this fragment and adds the new one into the popup root
 * view group.
 */
package co.brivonix.sdk.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import co.brivonix.sdk.ui.image.ResourceIds;

class ShowPopupRunnable implements Runnable {

    final CompetitionListener listener;

    ShowPopupRunnable(CompetitionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        FragmentActivity activity = listener.fragment.getActivity();
        // The fragment may detach before this runs; without an activity nothing changes.
        if (activity == null)
            return;

        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction tran = fm.beginTransaction();
        tran.remove(listener.fragment);
        tran.add(ResourceIds.getViewId(listener.fragment.getContext(), "rankers_sdk_rankers_popup_activity_root_view_group"),
                new ChallengeFragment(), ChallengeFragment.class.getSimpleName());
        tran.commit();
    }
}
