/*
 * Reacts to a tap on a ranking row's movie thumbnail according to the row's video status. Statuses
 * -1, 1, 2 and 3 show a please-wait message dialog, status 4 opens MovieDetailFragment with the
 * rank item passed as a parcelable argument, and any other status does nothing.
 */
package co.brivonix.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import co.brivonix.sdk.competition.model.RankItem;
import co.brivonix.sdk.ui.image.ResourceIds;
import java.lang.ref.WeakReference;

class MovieThumbnailClickListener implements View.OnClickListener {
	MovieThumbnailClickListener(RankingListFragment.RankingAdapter adapter,
								RankItem contribution, WeakReference activityRef, FragmentActivity activity) {
		this.adapter = adapter;
		this.contribution = contribution;
		this.activityRef = activityRef;
		this.activity = activity;
	}

	final RankingListFragment.RankingAdapter adapter;
	final RankItem contribution;
	final WeakReference activityRef;
	final FragmentActivity activity;

	@Override
	public void onClick(View v) {
		switch (contribution.getVideoStatus()) {
			case -1:
			case 1:
			case 2:
			case 3:
				// The dialog is shown only while the weak reference still holds the activity,
				// though it goes through the strongly held activity field.
				if (activityRef.get() != null) {
					Bundle args = new Bundle();
					args.putString("EXTRA_MESSAGE_STRING", "ただいま動画を準備しています。しばらくしてから再度お試しください。");
					DialogFragment dialog = new RankingListFragment.MessageDialogFragment();
					dialog.setArguments(args);
					dialog.show(activity.getSupportFragmentManager(),
							RankingListFragment.MessageDialogFragment.class.getSimpleName());
				}
				break;
			case 4:
				// The cast relies on the weak reference holding a FragmentActivity, as the adapter
				// creates it.
				FragmentActivity activityAlive = (FragmentActivity)activityRef.get();
				if(activityAlive != null) {
					Bundle args = new Bundle();
					args.putParcelable("EXTRA_RANKE_ITEM_PARCELABLE", contribution);
					MovieDetailFragment fragment;
					fragment = new MovieDetailFragment();
					fragment.setArguments(args);
					// The detail fragment is added over the popup's root view group and put on the
					// back stack, so the back button removes it and returns to the list.
					FragmentTransaction ft = activityAlive.getSupportFragmentManager().beginTransaction();
					ft.add(ResourceIds.getViewId(activityAlive, "rankers_sdk_rankers_popup_activity_root_view_group"), fragment,
							MovieDetailFragment.class.getSimpleName());
					ft.addToBackStack(IntroWebFragment.class.getSimpleName());
					ft.commit();
				}
				break;
			default:
				break;
		}
	}
}
