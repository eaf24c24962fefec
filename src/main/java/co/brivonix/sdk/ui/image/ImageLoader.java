/*
 * Starts loading an image from a URL into an ImageView through APIClient.getBytes, with a default
 * size of 256 pixels. Each call stamps the view with a fresh tag object and passes that object
 * along with the callback, so only the most recent load into a given view is applied.
 */
package co.brivonix.sdk.ui.image;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import co.brivonix.sdk.net.APIClient;

import java.lang.ref.WeakReference;

public class ImageLoader {
    public static final void load(@NonNull Activity activity, @NonNull String url, @NonNull ImageView imageView, boolean asCircle) {
        load(activity, url, imageView, asCircle, 256);
    }

    public static final void load(@NonNull Activity activity, @NonNull String url, @NonNull ImageView imageView, boolean asCircle, int size) {
        // A new zero-length array serves only as a unique identity. A later load into the same
        // view replaces it, and the earlier callback's tag check then fails.
        Object[] tag = new Object[0];
        imageView.setTag(tag);
        WeakReference activityRef = new WeakReference(activity);
        WeakReference imageRef = new WeakReference(imageView);
        APIClient.getInstance().getBytes(url, new ImageDownloadCallback(activityRef, size, asCircle, imageRef, tag));
    }
}
