/*
 * Turns downloaded image bytes into a bitmap on the UI thread, where ImageDownloadCallback posts
 * it. It decodes at the owner's size, crops the result to a circle if asked, and sets it on the
 * image view. It does this only while the activity is still reachable and the view still carries
 * the owner's tag.
 */
package co.brivonix.sdk.ui.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

class BitmapApplier implements Runnable {
    final byte[] bytes;
    final ImageDownloadCallback owner;

    BitmapApplier(ImageDownloadCallback callback, byte[] bytes) {
        this.owner = callback;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        if (this.owner.activityRef.get() != null) {
            // The owner's size is passed as both the height limit and the width limit, so the
            // image is sampled against a square bound.
            Bitmap bitmap = BitmapUtils.decodeBytes(this.bytes, this.owner.size, this.owner.size);
            if (bitmap != null) {
                if (this.owner.circular) {
                    Bitmap circle = BitmapUtils.toCircle(bitmap);
                    if (circle != null) {
                        // The full source is recycled once the circular copy exists. If no circle
                        // comes back, nothing is shown.
                        bitmap.recycle();
                        bitmap = circle;
                    } else {
                        return;
                    }
                }
                ImageView imageView = (ImageView) this.owner.imageViewRef.get();
                // Only apply if the view has not been reassigned to another load
                if (imageView != null && imageView.getTag() == this.owner.tagHolder) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }
}
