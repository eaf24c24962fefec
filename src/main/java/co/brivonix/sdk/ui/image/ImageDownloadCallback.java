/*
 * Receives the result of an image download. If the download succeeded and the activity is still
 * reachable, it posts a BitmapApplier to the UI thread. The fields hold the decode size, the
 * circle flag and the tag object, plus weak references to the activity and image view so that a
 * pending download does not keep them alive.
 */
package co.brivonix.sdk.ui.image;

import android.app.Activity;

import co.brivonix.sdk.net.APIClient;

import java.lang.ref.WeakReference;

final class ImageDownloadCallback implements APIClient.ByteResponseCallback {
    final WeakReference activityRef;
    final boolean circular;
    final WeakReference imageViewRef;
    final int size;
    /**
     * Identity token compared with the image view's tag when the bitmap is applied; only its
     * identity matters, not its contents.
     */
    final Object[] tagHolder;

    ImageDownloadCallback(WeakReference activityRef, int size, boolean asCircle, WeakReference imageRef, Object[] tag) {
        this.activityRef = activityRef;
        this.size = size;
        this.circular = asCircle;
        this.imageViewRef = imageRef;
        this.tagHolder = tag;
    }

    @Override
    public void onResult(int responseType, int responseCode, byte[] bytes, Exception e) {
        Activity activity = (Activity) this.activityRef.get();
        // Only a success response is treated as a successful download. Other types and a collected
        // activity are ignored silently.
        if (activity != null && responseType == APIClient.RESPONSE_TYPE_SUCESS_RESPONSE) {
            activity.runOnUiThread(new BitmapApplier(this, bytes));
        }
    }
}
