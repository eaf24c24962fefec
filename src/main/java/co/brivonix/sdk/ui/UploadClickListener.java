package co.brivonix.sdk.ui;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * A click listener class that starts uploading the movie.
 */

class UploadClickListener implements View.OnClickListener {
    
    @NonNull
    private final UploadMovieFragment fragment;
    
    UploadClickListener(@NonNull UploadMovieFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(View v) {
        // The button is disabled inside startUpload, which stops repeated taps.
        fragment.startUpload();
    }
}
