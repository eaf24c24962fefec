/*
 * OK-button listener for the ranking list's message dialog; its click handler runs nothing, so
 * tapping OK only closes the dialog.
 */
package co.brivonix.sdk.ui;

import android.content.DialogInterface;

class MessageDialogClickListener implements DialogInterface.OnClickListener {
	MessageDialogClickListener(RankingListFragment.MessageDialogFragment dialogFragment) {
		this.dialogFragment = dialogFragment;
	}

	final RankingListFragment.MessageDialogFragment dialogFragment;
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
