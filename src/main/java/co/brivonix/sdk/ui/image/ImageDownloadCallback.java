package co.brivonix.sdk.ui.image;

import android.app.Activity;

import co.brivonix.sdk.net.APIClient;

import java.lang.ref.WeakReference;

/**
 * Receives downloaded bytes and moves decoding and applying onto the UI thread.
 */
final class ImageDownloadCallback implements APIClient.ByteResponseCallback {
    final WeakReference activityRef;
    final boolean circular;
    final WeakReference imageViewRef;
    final int size;
    final Object[] tagHolder;

    ImageDownloadCallback(WeakReference context, int size, boolean asCircle, WeakReference imageRef, Object[] tag) {
        this.activityRef = context;
        this.size = size;
        this.circular = asCircle;
        this.imageViewRef = imageRef;
        this.tagHolder = tag;
    }

    @Override
    public void onResult(int method, int responseCode, byte[] bytes, Exception e) {
        Activity activity = (Activity) this.activityRef.get();
        // Only method code 6 is treated as a successful download. Other codes and a collected
        // activity are ignored silently.
        if (activity != null && method == 6) {
            activity.runOnUiThread(new BitmapApplier(this, bytes));
        }
    }
}
