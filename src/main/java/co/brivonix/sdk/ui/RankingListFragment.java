/*
 * Shows the competition ranking held in SdkManager as a list, or an error text when there is
 * nothing to show. A RankingAdapter flattens the player's own rank item and the competitor list
 * into rows that are either a rank entry or a RankingRow marker for a labelled separator or a
 * blank space. Each rank row wires its share button and movie thumbnail to listener classes that
 * keep the adapter. A boolean result passed to the fragment is forwarded to the adapter and
 * decides whether sharing works.
 */
package co.brivonix.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.brivonix.sdk.log.Trace;
import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.RankItem;
import co.brivonix.sdk.ui.image.ImageLoader;
import co.brivonix.sdk.ui.image.ResourceIds;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RankingListFragment extends Fragment implements BooleanResultListener {
	private ListView listView;
	private TextView errorText;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(ResourceIds.getLayoutId(getContext(), "rankers_sdk_ranking_list_fragment"), null, false);

		// setup list view
		listView = (ListView) root.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_ranking_list_fragment_list_view"));
		// The assertion fails when the view is missing, but the next uses still dereference it,
		// so a missing id crashes.
		Trace.assertFalse("R.id.rankers_sdk_ranking_list_fragment_list_view not found", listView == null);
		RankingAdapter adapter = new RankingAdapter(getActivity());
		// The ranking is set before the adapter is attached, so the first layout already draws all
		// rows without a change notification.
		adapter.setRanking(SdkManager.getInstance().getMyRankItem(), SdkManager.getInstance().getRankItems());
		listView.setAdapter(adapter);

		// setup error text
		errorText = (TextView)root.findViewById(ResourceIds.getViewId(getContext(), "rankers_sdk_ranking_list_fragment_error_text"));
		Trace.assertFalse("R.id.rankers_sdk_ranking_list_fragment_error_text not found", errorText == null);
		// The adapter is empty only when there is no own rank item and no competitors; then the
		// error text takes the list's place.
		if (adapter.getCount() == 0) {
			listView.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
		}
		else {
			listView.setVisibility(View.VISIBLE);
			errorText.setVisibility(View.GONE);
		}

		return root;
	}


	/**
	 * Assumes onCreateView has run, since listView is null before that; its adapter is a
	 * RankingAdapter, which implements BooleanResultListener.
	 */
	@Override
	public void onResult(boolean success) {
		((BooleanResultListener)listView.getAdapter()).onResult(success);
	}

	/**
	 * Message dialog for the ranking screen; the text comes from the EXTRA_MESSAGE_STRING
	 * argument, so arguments must be set before it is shown.
	 */
	public static class MessageDialogFragment extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String message = getArguments().getString("EXTRA_MESSAGE_STRING", null);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message);
			builder.setPositiveButton("OK", new MessageDialogClickListener(this));
			return builder.create();
		}
	}

	/**
	 * Each row pairs a RankingRow with a RankItem, exactly one of them non-null; that choice
	 * decides isEnabled and which layout getView inflates.
	 */
	static final class RankingAdapter extends BaseAdapter implements BooleanResultListener {
		/**
		 * Held weakly so the adapter and its listeners do not keep the activity alive; getView and
		 * the share listener check for null.
		 */
		final WeakReference<FragmentActivity> activityRef;
		@NonNull
		private List<Pair<RankingRow, RankItem>> rows;
		@NonNull
		private final LayoutInflater inflater;
		/**
		 * Starts as true and is replaced by each onResult; ShareButtonClickListener reads it on
		 * every tap.
		 */
		boolean shareEnabled;

		public RankingAdapter(FragmentActivity activity){
			this.rows = new ArrayList<>();
			this.inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.shareEnabled = true;
			activityRef = new WeakReference<>(activity);
		}

		/**
		 * Replaces all rows rather than appending. With an own rank item and three competitors the
		 * list gets seven rows: own-rank header, own item, ranking header, three competitor items
		 * and a closing space row.
		 */
		public void setRanking(@Nullable RankItem myRank, @NonNull List<RankItem> competitors) {
			this.rows = new ArrayList<>();

			// set my ranking scores
			if (myRank != null) {
				rows.add(new Pair<>(new RankingRow("あなたの順位"), null));
				rows.add(new Pair<>(null, myRank));
			}

			// set competitors ranking scores
			if (competitors.size() > 0) {
				rows.add(new Pair<RankingRow, RankItem>(new RankingRow("ランキング"), null));
				for (RankItem item : competitors) {
					rows.add(new Pair<RankingRow, RankItem>(null, item));
				}
				rows.add(new Pair<>(new RankingRow(), null));
			}
		}

		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({"InflateParams", "ViewHolder"})
		@Override
		public View getView(int position, View cellView, ViewGroup parent) {
			Pair<RankingRow, RankItem> item = rows.get(position);
			// Once the activity is gone, null is returned in place of a view.
			FragmentActivity activity = activityRef.get();
			if (activity == null)
				return null;

			View root = null;
			// A fresh view is inflated on every call; the recycled cellView is not reused.
			if (isEnabled(position)) {
				root = inflater.inflate(ResourceIds.getLayoutId(activity, "rankers_sdk_ranking_list_item"), parent, false);
				// prize king image
				View prizeKingImgView = root.findViewById(ResourceIds.getViewId(activity, "rankers_sdk_ranking_list_item_prize_king_image_view"));
				RankItem rankItem = item.second;
				// Only rank 1 shows the prize king image; INVISIBLE keeps its space so all rows
				// line up.
				if (rankItem.getPlayerRank() == 1)
					prizeKingImgView.setVisibility(View.VISIBLE);
				else
					prizeKingImgView.setVisibility(View.INVISIBLE);
				// rank
				TextView rankText = (TextView)root.findViewById(ResourceIds.getViewId(activity, "rankers_sdk_ranking_list_item_rank_text"));
				rankText.setText(String.valueOf(rankItem.getPlayerRank()) + "位");
				// player name
				TextView playerNameText = (TextView)root.findViewById(ResourceIds.getViewId(activity, "rankers_sdk_ranking_list_item_player_name_text"));
				playerNameText.setText(rankItem.getPlayerName());
				// score
				TextView contributionText = (TextView)root.findViewById(ResourceIds.getViewId(activity, "rankers_sdk_ranking_list_item_score_text"));
				contributionText.setText(rankItem.getScoreString());
				// icon image
				bindIcon(activity, root, rankItem);
				// movie thumbnail
				bindMovieThumbnail(activity, root, rankItem);
				// shareButton
				Button shareButton = (Button)root.findViewById(ResourceIds.getViewId(activity, "rankers_sdk_ranking_list_item_share_result_button"));
				// Compared by reference, so the button shows only on a row holding the very object
				// SdkManager returns as the own rank item, not on a separate object with the same
				// content.
				if(rankItem == SdkManager.getInstance().getMyRankItem())
					shareButton.setVisibility(View.VISIBLE);
				else
					shareButton.setVisibility(View.GONE);
				// set listener
				shareButton.setOnClickListener(new ShareButtonClickListener(this, rankItem));
			}
			else {
				// type 0 is a labelled separator, any other type is a space row
				switch (item.first.type) {
					case 0:
						root = inflater.inflate(ResourceIds.getLayoutId(activity, "rankers_sdk_ranking_list_separator"), parent, false);
						TextView label = (TextView)root.findViewById(ResourceIds.getViewId(activity, "rankers_sdk_ranking_list_separator_text"));
						label.setText(item.first.text);
						break;
					case 1:
					default:
						root = inflater.inflate(ResourceIds.getLayoutId(activity, "rankers_sdk_ranking_list_space"), parent, false);
						break;
				}
			}

			return root;
		}

		@Override
		public boolean isEnabled(int position) {
			// A row is enabled, so tappable and drawn as a rank entry, only when it carries a
			// RankItem; headers and spacers are disabled.
			return rows.get(position).second != null;
		}

		@Override
		public boolean areAllItemsEnabled() {
			// Returning false makes the list ask isEnabled for each row, keeping separators
			// unclickable.
			return false;
		}

		@Override
		public void onResult(boolean success) {
			// A failed result turns sharing off until a later successful result turns it back on.
			shareEnabled = success;
		}

		/*
ユーザーアイコン画像
		 */
		private final void bindIcon(@NonNull Activity activity, @NonNull View root, @NonNull RankItem item) {
			ImageView iconImage = (ImageView)root.findViewById(ResourceIds.getViewId(activity, "rankers_sdk_ranking_list_item_icon_image_view"));
			ImageLoader.load(activity, item.getProfImageSrc(), iconImage, true);
		}

		/*
サムネイル画像
		 */
		private final void bindMovieThumbnail(@NonNull FragmentActivity activity, @NonNull View root, @NonNull RankItem item) {
			// tap handler
			View movieThumbTapView = root.findViewById(ResourceIds.getViewId(activity, "rankers_sdk_ranking_list_item_movie_thumbnail_area"));
			// A null status hides the thumbnail area and clears its listener; checking it first
			// also keeps the switch below from unboxing null.
			if (item.getVideoStatus() == null) {
				movieThumbTapView.setVisibility(View.GONE);
				movieThumbTapView.setOnClickListener(null);
			}
			else {
				movieThumbTapView.setVisibility(View.VISIBLE);

				// The listener is set for every non-null status and decides on tap, so pending
				// statuses show a wait message and 4 opens the movie.
				movieThumbTapView.setOnClickListener(new MovieThumbnailClickListener(this, item, new WeakReference<>(activity), activity));

				switch (item.getVideoStatus()) {
					case -1:
					case 1:
					case 2:
					case 3: {
						ImageView thumbImage = (ImageView) root.findViewById(ResourceIds.getViewId(activity, "rankers_sdk_ranking_list_item_movie_thumbnail_image"));
						// Pending statuses get a gray placeholder background instead of an image.
						thumbImage.setBackgroundColor(activity.getResources().getColor(ResourceIds.getColorId(activity, "rankers_sdk_gray1")));
						break;
					}
					case 4:
						// validate
						if(item.getThumbnailImgSrc() != null && item.getVideoSrc() != null) {
							// display thumbnail
							ImageView thumbImage = (ImageView)root.findViewById(ResourceIds.getViewId(activity, "rankers_sdk_ranking_list_item_movie_thumbnail_image"));
							ImageLoader.load(activity, item.getThumbnailImgSrc(), thumbImage, false);
						}
						break;
					default:
				}
			}
		}
	}

	/*
行の種類定義
	 */
	private static final class RankingRow {
		public String text;
		public final int type;

		/**
		 * Type 1 is a blank space row with empty text; the other constructor makes type 0, a
		 * separator showing its text as label.
		 */
		public RankingRow() {
			type = 1;
			text = "";
		}

		public RankingRow(@NonNull String text) {
			type = 0;
			this.text = text;
		}
	}
}
