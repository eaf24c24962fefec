/*
 * Share-button handler for a rank row: when the adapter allows sharing, it sends a plain-text
 * ACTION_SEND intent with the competition's app name and the row's rank, through the adapter's
 * activity if it still exists.
 */
package co.brivonix.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.RankItem;

class ShareButtonClickListener implements View.OnClickListener {
	ShareButtonClickListener(RankingListFragment.RankingAdapter adapter, RankItem contribution) {
		this.adapter = adapter;
		this.contribution = contribution;
	}

	final RankingListFragment.RankingAdapter adapter;
	final RankItem contribution;
	@Override
	public void onClick(View v) {
		if (adapter.shareEnabled) {

			Intent sharingIntent = new Intent();
			sharingIntent.setAction(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			// %d needs an integral rank, else format throws; for rank 3 the text shows 3 right
			// before 位.
			String message = String.format("%sの大会で賞金獲得に挑戦中！現在%d位！\nhttps://game.example/", SdkManager.getInstance().getCompetition().getAppName(), contribution.getPlayerRank());
			sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
			Activity activity = adapter.activityRef.get();
			if(activity != null)
				activity.startActivity(sharingIntent);
		}
	}
}
