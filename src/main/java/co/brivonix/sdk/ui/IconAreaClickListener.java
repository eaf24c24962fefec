/*
 * Starts a content picker limited to image types when the icon area is clicked, asking the owning
 * fragment for a result under code 1.
 */
package co.brivonix.sdk.ui;

import android.content.Intent;
import android.view.View;

/**
 * Opens an image picker; UpdateProfileFragment.onActivityResult takes the result under request
 * code 1.
 */
class IconAreaClickListener implements View.OnClickListener {

    final UpdateProfileFragment fragment;

    IconAreaClickListener(UpdateProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // Started from the fragment rather than its activity, so the result comes back to that
        // fragment.
        fragment.startActivityForResult(intent, 1);
    }
}
