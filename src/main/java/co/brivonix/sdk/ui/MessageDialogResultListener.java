/*
 * Reports an OK tap on the challenge message dialog as an activity result with RESULT_OK and no
 * data.
 */
package co.brivonix.sdk.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;

class MessageDialogResultListener implements DialogInterface.OnClickListener {
	final ChallengeFragment.MessageDialogFragment fragment;
	final int requestCode;

	MessageDialogResultListener(ChallengeFragment.MessageDialogFragment fragment, int requestCode) {
		this.fragment = fragment;
		this.requestCode = requestCode;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i) {
		// A request code of -1 means nobody awaits the answer; otherwise the target fragment gets
		// the result when one is set, else the dialog fragment itself.
		if (requestCode != -1) {
			Fragment target = fragment.getTargetFragment();
			if (target != null)
				target.onActivityResult(requestCode, Activity.RESULT_OK, null);
			else
				fragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
		}
	}
}
