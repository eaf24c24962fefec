/*
 * Puts the extracted frame into the fragment's thumbnail image view on the UI thread, but only
 * while the fragment still has both an activity and a view. The bitmap is set exactly as given,
 * even when it is null because getFrameAtTime returned no frame.
 */
package co.brivonix.sdk.ui;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import co.brivonix.sdk.ui.image.ResourceIds;

/**
 * A runnable class that shows a specified bitmap on the screen
 */

class ThumbnailImageSetter implements Runnable {
    
    @NonNull
    private final ThumbnailExtractor extractor;
    
    private final Bitmap bitmap;
    
    ThumbnailImageSetter(
            @NonNull ThumbnailExtractor extractor,
            Bitmap bitmap) {
        this.extractor = extractor;
        this.bitmap = bitmap;
    }
    
    @Override
    public void run() {
        FragmentActivity activity = extractor.fragment.getActivity();
        if (activity != null) {
            View currentView = extractor.fragment.getView();
            if (currentView != null) {
                // The view id is looked up by resource name each time this runs.
                ImageView thumbnail = (ImageView) currentView.findViewById(ResourceIds.getViewId(activity, "rankers_sdk_upload_movie_thumbnail_image"));
                thumbnail.setImageBitmap(bitmap);
            }
        }
    }
}
