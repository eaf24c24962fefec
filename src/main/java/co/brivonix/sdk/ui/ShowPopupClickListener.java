/*
 * Opens the movie player for the fragment's recorded file when the thumbnail is clicked. It
 * replaces the content of the popup root view group and pushes the upload screen onto the back
 * stack, so Back returns to it. A click is ignored while a fragment tagged as MoviePlayerFragment
 * is already present, which keeps repeated taps from stacking players.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import co.brivonix.sdk.ui.image.ResourceIds;

import java.util.List;

/**
 * A click listener class that starts MoviePlayerFragment
 */

class ShowPopupClickListener implements View.OnClickListener {
    
    @NonNull
    private final UploadMovieFragment fragment;
    
    ShowPopupClickListener(@NonNull UploadMovieFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        args.putString("EXTRA_VIDEO_URI_STRING", fragment.movieInfo.getFilePath());
        
        MoviePlayerFragment f = new MoviePlayerFragment();
        f.setArguments(args);
        
        FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
        List<Fragment> fragments = fm.getFragments();
        if (fragments != null) {
            for (Fragment existing : fragments) {
                if (existing != null && existing.getTag().equals(MoviePlayerFragment.class.getSimpleName())) {
                    return;
                }
            }
        }
        
        // Cleared before the swap so that UploadCompletedRunnable does not navigate away while the
        // player covers this screen. onResume sets it again when the user comes back.
        fragment.resumed = false;
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(ResourceIds.getViewId(fragment.getActivity(), "rankers_sdk_rankers_popup_activity_root_view_group"), f, MoviePlayerFragment.class.getSimpleName());
        ft.addToBackStack(UploadMovieFragment.class.getSimpleName());
        ft.commit();
    }
}
