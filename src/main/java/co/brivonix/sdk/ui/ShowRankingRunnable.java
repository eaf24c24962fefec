/*
 * Replaces the login flow with the ranking screen on the UI thread. In one transaction it removes
 * the fragments tagged LoginFragment and IntroWebFragment and adds a ChallengeFragment, tagged
 * with its class name, to the popup activity's root view group.
 */
package co.brivonix.sdk.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import co.brivonix.sdk.ui.image.ResourceIds;

class ShowRankingRunnable implements Runnable {

    final CompetitionCallback callback;

    ShowRankingRunnable(CompetitionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Skipped when the login fragment has lost its activity before this posted runnable runs.
        if (callback.client.fragment.getActivity() != null) {
            ChallengeFragment nextFragment = new ChallengeFragment();
            FragmentManager frManager = callback.client.fragment.getActivity().getSupportFragmentManager();
            FragmentTransaction tran = frManager.beginTransaction();
            tran.remove(frManager.findFragmentByTag(LoginFragment.class.getSimpleName()));
            tran.remove(frManager.findFragmentByTag(IntroWebFragment.class.getSimpleName()));
            tran.add(ResourceIds.getViewId(callback.client.fragment.getContext(), "rankers_sdk_rankers_popup_activity_root_view_group"), nextFragment, ChallengeFragment.class.getSimpleName());
            tran.commit();
        }
    }
}
