/*
 * Opens the video player when a view is tapped. It passes the current item's video source to a new
 * MoviePlayerFragment and adds that fragment over the activity's root view group. Nothing is added
 * if a fragment tagged as the player is already in the manager.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import java.util.List;

import co.brivonix.sdk.ui.image.ResourceIds;

class MoviePlayClickListener implements View.OnClickListener {

    final MovieDetailFragment fragment;

    MoviePlayClickListener(MovieDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();

        // A null or empty source is still passed on; MoviePlayerFragment then shows its error
        // dialog instead of playing.
        args.putString("EXTRA_VIDEO_URI_STRING", fragment.rankItem.getVideoSrc());

        MoviePlayerFragment f = new MoviePlayerFragment();
        f.setArguments(args);

        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        // Do nothing when a player is already shown
        boolean isFoundFragment = false;
        if (fragments != null) {
            for (Fragment child : fragments) {
                // The match is made by tag, which is the player's simple class name as set in
                // add() below.
                if (child != null && child.getTag().equals(MoviePlayerFragment.class.getSimpleName())) {
                    isFoundFragment = true;
                    break;
                }
            }
        }

        if (!isFoundFragment) {
            FragmentTransaction transaction = fm.beginTransaction();

            transaction.add(
                    ResourceIds.getViewId(fragment.getActivity(), "rankers_sdk_rankers_popup_activity_root_view_group"),
                    f,
                    MoviePlayerFragment.class.getSimpleName()
            );
            // Adding to the back stack lets back, or the player's own popBackStack calls on
            // completion and on the error OK, remove the player again.
            transaction.addToBackStack(MovieDetailFragment.class.getSimpleName());

            transaction.commit();
        }
    }
}
