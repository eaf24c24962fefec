/*
 * Finishes the hosting activity when the close area is clicked, which closes the whole popup and
 * not just this fragment. It expects the fragment to be attached.
 */
package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * A click listener class that closes the current Activity.
 */

class UploadCloseClickListener implements View.OnClickListener {
    
    @NonNull
    private final UploadMovieFragment fragment;
    
    UploadCloseClickListener(@NonNull UploadMovieFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        fragment.getActivity().finish();
    }
}
