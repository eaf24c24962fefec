/*
 * Handles the competition API response that arrives after login. On a success result it copies the
 * competition, the ranking list and the player's own rank item from the JSON into the SdkManager
 * singleton. Whatever the result, it then posts a ShowRankingRunnable to the UI thread, which
 * replaces the login screens with the ranking screen. The activity comes from the fragment held by
 * the owning LoginWebViewClient.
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

class CompetitionCallback implements APIClient.JsonResponseCallback {

    final LoginWebViewClient client;

    CompetitionCallback(LoginWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onResult(int resultCode, int responseCode, JSONObject response, Exception exception) {

        // A non-success result skips every store below, so SdkManager keeps its earlier
        // competition and ranking data, yet the screen switch at the end still happens.
        if (resultCode == APIClient.RESPONSE_TYPE_SUCESS_RESPONSE) {
            // Competition
            if (response.optJSONObject("competition") != null) {
                Competition competition = new Competition(response.optJSONObject("competition"));
                SdkManager.getInstance().setCompetition(competition);
            }

            // RankItems　JSONResponseのRankItemをセット
            JSONArray rankItems = response.optJSONArray("rank_items");
            if (rankItems != null) {
                List<RankItem> list = new ArrayList<>();
                for (int i = 0; i < rankItems.length(); i++) {
                    list.add(new RankItem(rankItems.optJSONObject(i)));
                }
                SdkManager.getInstance().setRankItems(list);
            }

            // Myrank
            JSONObject myrank = response.optJSONObject("my_rank_item");
            if (myrank != null) {
                RankItem item = new RankItem(myrank);
                SdkManager.getInstance().setMyRankItem(item);
            } else {
                // Unlike the other fields, a missing my_rank_item clears the stored item, so a
                // previous player's own rank does not survive into this response.
                SdkManager.getInstance().setMyRankItem(null);
            }

            // 復帰時刻
            if (response.has("restored_at_unixtime")) {
                long restoredAtUnixtime = response.optInt("restored_at_unixtime");
                SdkManager.getInstance().setRestoredAt(restoredAtUnixtime);
            }
        }

        // Fragmentの入れ替え
        FragmentActivity activity = client.fragment.getActivity();
        // A null activity means the login fragment is detached, and then no screen change is
        // posted.
        if (activity != null) {
            activity.runOnUiThread(new ShowRankingRunnable(this));
        }
    }
}
