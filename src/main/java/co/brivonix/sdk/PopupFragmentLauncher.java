/*
 * Opens the introduction web page for the current competition inside the popup activity. It asks
 * the API client for the page's address, hands that address to a new IntroWebFragment as an
 * argument, and adds the fragment to the popup's root view.
 */
package co.brivonix.sdk;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.Competition;
import co.brivonix.sdk.net.APIClient;
import co.brivonix.sdk.ui.IntroWebFragment;
import co.brivonix.sdk.ui.image.ResourceIds;

class PopupFragmentLauncher implements Runnable {
    final PopupApiHandler host;

    PopupFragmentLauncher(PopupApiHandler host) {
        this.host = host;
    }

    @Override
    public void run() {
        // The competition must already be set in the SDK manager, because its id is read directly.
        Competition competition = SdkManager.getInstance().getCompetition();

        Uri introductionUrl = APIClient.getInstance().introductionUrl(host.activity, "" + competition.getId());

        Bundle extras = new Bundle();
        extras.putString("EXTRA_URL_STRING", introductionUrl.toString());

        IntroWebFragment fragment = new IntroWebFragment();
        fragment.setArguments(extras);

        FragmentManager fragmentManager = host.activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The container id is looked up by resource name at run time.
        int viewId = ResourceIds.getViewId(host.activity, "rankers_sdk_rankers_popup_activity_root_view_group");
        transaction.add(viewId, fragment, IntroWebFragment.class.getSimpleName());
        transaction.commit();
    }
}
