/*
 * Parses one competition from server JSON into final fields. It builds a PrizeTier for each
 * non-null entry in prize_money_list and sums their payouts into a total. toJson writes a display
 * subset back out, together with the caller's ranking data. getLocalEndTime ties the class to
 * SdkManager: the stored end time is on the server clock and is converted with the offset in
 * effect at call time, so an end of 5000 with an offset of 10 gives 4990.
 */
package co.brivonix.sdk.competition.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.brivonix.sdk.competition.SdkManager;
import co.brivonix.sdk.log.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Immutable competition parsed from server JSON; missing required fields are only asserted through
 * Trace and fall back to opt defaults.
 */
public final class Competition {
    public final int getId() { return this.id; }
    public final String getAppName() { return this.appName; }
    /**
     * The end time on the local clock: the end time minus the server clock's offset from
     * SdkManager.
     */
    public final long getLocalEndTime() { return this.endAtUnixtime - SdkManager.getInstance().getServerTimeOffset(); }
    public final boolean getRequireRec() { return this.requireRec; }

    public Competition(@NonNull JSONObject json) {
        //競技ID
        Trace.assertFalse("competition_id must be not nil", json.isNull("competition_id"));
        id = json.optInt("competition_id");

        //ゲームパッケージ名
        Trace.assertFalse("android_package must be not nil", json.isNull("android_package"));
        packageName = json.optString("android_package");

        //アプリケーション名
        Trace.assertFalse("app_name must be not nil", json.isNull("app_name"));
        appName = json.optString("app_name");

        //アイコンURL
        Trace.assertFalse("icon_img_src must be not nil", json.isNull("icon_img_src"));
        iconImgSrc = json.optString("icon_img_src");

        //説明文
        Trace.assertFalse("copy_text must be not nil", json.isNull("copy_text"));
        copyText = json.optString("copy_text");

        //ビデオURL
        Trace.assertFalse("video_src must be not nil", json.isNull("video_src"));
        videoSrc = json.optString("video_src");

        //バナーURL
        Trace.assertFalse("compe_img_src must be not nil", json.isNull("compe_img_src"));
        compeImgSrc = json.optString("compe_img_src");

        //ルール説明文
        Trace.assertFalse("rule_text must be not nil", json.isNull("rule_text"));
        ruleText = json.optString("rule_text");

        //開始時刻UnixTime
        Trace.assertFalse("start_at_unixtime must be not nil", json.isNull("start_at_unixtime"));
        startAtUnixtime = json.optLong("start_at_unixtime");

        //終了時刻UnixTime
        Trace.assertFalse("end_at_unixtime must be not nil", json.isNull("end_at_unixtime"));
        endAtUnixtime = json.optLong("end_at_unixtime");

        //ラッキー賞人数
        luckyPrizeAmount = json.optInt("lucky_prize_amount");

        //賞品通貨
        prizeCurrency = json.optInt("prize_currency");

        //賞金額(賞金シート)
        Trace.assertFalse("prize_currency must be not nil", json.isNull("prize_money_list"));
        // A missing prize_money_list gives null here, which counts as no tiers.
        JSONArray prizeList = json.optJSONArray("prize_money_list");
        // Each tier pays its amount to every rank from lower to upper inclusive: ranks 4..10 at
        // 100 add 7 × 100 = 700, and a tier with lower and upper both 1 adds its amount once.
        int totalMoney = 0;
        for(int i=0; prizeList != null && i<prizeList.length(); i++) {
            if(!prizeList.isNull(i)) {
                PrizeTier prizeTier = new PrizeTier(prizeList.optJSONObject(i));
                prizeTiers.add(prizeTier);
                int rankCount = prizeTier.getRankUpper() - prizeTier.getRankLower() + 1;
                totalMoney += prizeTier.getMoneyAmount() * rankCount;
            }
        }
        totalMoneyAmount = totalMoney;

        // 動画必須フラグ
        requireRec = json.optBoolean("require_rec", false);

        // developer payload
        developerPayload = json.optString("developer_payload", "");
    }

    /**
     * Leaves out the id, app and package names, video_src, lucky prize count and currency. Here
     * money_amount is the summed total, not a per-tier amount.
     */
    @NonNull
    public JSONObject toJson(@Nullable RankItem myRankItem, @Nullable List<RankItem> rankItems) {
        JSONArray prizeTierJsonArray = new JSONArray(); // always not null
        for(PrizeTier prize:prizeTiers) {
            Map<String, Object> keys = new HashMap<String, Object>();
            keys.put("rank_upper", prize.getRankUpper());
            keys.put("rank_lower", prize.getRankLower());
            keys.put("money_amount", prize.getMoneyAmount());
            prizeTierJsonArray.put(new JSONObject(keys));
        }
        JSONObject myRankItemJson = myRankItem != null ? myRankItem.toJson() : null;
        JSONArray rankItemJsonArray = new JSONArray(); // always not null
        // A null rankItems gives an empty array.
        if (rankItems != null) {
            for(RankItem rankItem:rankItems) {
                rankItemJsonArray.put(rankItem.toJson());
            }
        }
        Map<String, Object> keys = new HashMap<String, Object>();
        keys.put("icon_img_src", iconImgSrc);
        keys.put("compe_img_src", compeImgSrc);
        keys.put("rule_text", ruleText);
        keys.put("copy_text", copyText);
        keys.put("start_at_unixtime", startAtUnixtime);
        keys.put("end_at_unixtime", endAtUnixtime);
        keys.put("money_amount", totalMoneyAmount);
        keys.put("prize_money_list", prizeTierJsonArray);
        keys.put("developer_payload", developerPayload);
        // A JSONObject built from a Map drops entries whose value is null, so JSONObject.NULL is
        // used to keep the my_rank_item key present when there is no item.
        keys.put("my_rank_item", myRankItemJson != null ? myRankItemJson : JSONObject.NULL);
        keys.put("rank_items", rankItemJsonArray);
        return new JSONObject(keys);
    }

    private final int id;
    private final String packageName;
    private final String appName;
    private final String iconImgSrc;
    private final String copyText;
    private final String videoSrc;
    private final String compeImgSrc;
    private final String ruleText;
    private final long startAtUnixtime;
    private final long endAtUnixtime;
    private final int luckyPrizeAmount;
    private final int prizeCurrency;
    private final int totalMoneyAmount;
    private final boolean requireRec;
    // app定義
    private final String developerPayload;
    /**
     * Filled only by the constructor, and read in this class only by toJson.
     */
    private final List<PrizeTier> prizeTiers = new ArrayList<>();
}
