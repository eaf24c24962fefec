/*
 * Handles the competition fetch response. On success it copies the competition, the ranking list,
 * the player's own rank and the restore time from the JSON into the SdkManager singleton. Then,
 * whatever the response type, it posts ShowPopupRunnable to the UI thread, which swaps the profile
 * screen for ChallengeFragment. The listener keeps the fragment so that the runnable can reach its
 * activity and context.
 */
package co.brivonix.sdk.ui;

import android.support.v4.app.FragmentActivity;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.competition.model.Competition;
import co.brivonix.sdk.competition.model.RankItem;
import co.brivonix.sdk.net.APIClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CompetitionListener implements APIClient.JsonResponseCallback {

    final UpdateProfileFragment fragment;

    CompetitionListener(UpdateProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(int responseType, int statusCode, JSONObject json, Exception exception) {

        switch (responseType) {

            case APIClient.RESPONSE_TYPE_SUCESS_RESPONSE: // Success

                // A missing competition object leaves the previously stored competition in place.
                if (json.optJSONObject("competition") != null) {
                    Competition competition = new Competition(json.optJSONObject("competition"));
                    SdkManager.getInstance().setCompetition(competition);
                }

                JSONArray rankItemsJSON = json.optJSONArray("rank_items");
                if (rankItemsJSON != null) {
                    List<RankItem> rankItems = new ArrayList<>();
                    for (int i = 0; i < rankItemsJSON.length(); ++i) {
                        rankItems.add(new RankItem(rankItemsJSON.optJSONObject(i)));
                    }
                    SdkManager.getInstance().setRankItems(rankItems);
                }

                // Unlike the other keys, an absent my_rank_item clears the stored value to null
                // instead of keeping the old one.
                JSONObject myRankItemJson = json.optJSONObject("my_rank_item");
                if (myRankItemJson != null) {
                    RankItem myRankItem = new RankItem(myRankItemJson);
                    SdkManager.getInstance().setMyRankItem(myRankItem);
                } else {
                    SdkManager.getInstance().setMyRankItem(null);
                }

                if (json.has("restored_at_unixtime")) {
                    long restoredAt = json.optInt("restored_at_unixtime");
                    SdkManager.getInstance().setRestoredAt(restoredAt);
                }

                break;
        }

        // NOTE: UIスレッドの実行を保証
        final FragmentActivity activity = fragment.getActivity();
        // The fragment may already be detached when the response arrives; with no activity the
        // screen switch is skipped.
        if (activity == null)
            return;

        activity.runOnUiThread(new ShowPopupRunnable(CompetitionListener.this));
    }
}
