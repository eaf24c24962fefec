package co.brivonix.sdk.ui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import co.brivonix.sdk.ui.image.BitmapUtils;

/**
 * Sets the downloaded icon, cut to a circle, on the icon view if it is still there.
 */
class IconApplyRunnable implements Runnable {

    final IconLoadCallback callback;
    final byte[] buffer;

    IconApplyRunnable(IconLoadCallback callback, byte[] buffer) {
        this.callback = callback;
        this.buffer = buffer;
    }

    @Override
    public void run() {
        ImageView iconView = callback.iconRef.get();
        if (iconView == null || buffer == null) {
            return;
        }
        Bitmap bitmap = BitmapUtils.decodeBytes(buffer, 256, 256);
        if (bitmap != null) {
            iconView.setImageBitmap(BitmapUtils.toCircle(bitmap));
            bitmap.recycle();
        }
    }
}
