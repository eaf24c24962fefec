/*
 * Relays a click on the message dialog back to its fragment as an activity result for the stored
 * request code.
 */
package co.brivonix.sdk;

import android.content.DialogInterface;

class DialogResultListener implements DialogInterface.OnClickListener {
    final RankersPopupActivity.MessageDialogFragment fragment;
    final int requestCode;

    DialogResultListener(RankersPopupActivity.MessageDialogFragment fragment, int requestCode) {
        this.fragment = fragment;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (requestCode != -1) {
            // -1 is the value of Activity.RESULT_OK, and no data Intent is passed.
            fragment.onActivityResult(requestCode, -1, null);
        }
    }
}
