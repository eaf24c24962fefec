/*
 * Receives the downloaded profile icon bytes and, only on a success response, posts
 * IconApplyRunnable to the UI thread with the buffer; other response types leave the icon as it
 * was.
 */
package co.brivonix.sdk.ui;

import android.app.Activity;
import android.widget.ImageView;

import co.brivonix.sdk.net.APIClient;

import java.lang.ref.WeakReference;

class IconLoadCallback implements APIClient.ByteResponseCallback {

    final UpdateProfileFragment fragment;
    /**
     * Held weakly so that a pending download does not keep the icon view from being collected.
     */
    final WeakReference<ImageView> iconRef;

    IconLoadCallback(UpdateProfileFragment fragment, WeakReference<ImageView> iconRef) {
        this.fragment = fragment;
        this.iconRef = iconRef;
    }

    @Override
    public void onResult(int responseType, int statusCode, byte[] buffer, Exception exception) {
        if (responseType == APIClient.RESPONSE_TYPE_SUCESS_RESPONSE) {
            Activity activity = fragment.getActivity();
            if (activity == null)
                return;
            activity.runOnUiThread(new IconApplyRunnable(IconLoadCallback.this, buffer));
        }
    }
}
