package co.brivonix.sdk.competition.model;

import android.support.annotation.NonNull;

import co.brivonix.sdk.log.Trace;

import org.json.JSONObject;

/**
 * One prize band: every rank from lower to upper inclusive receives moneyAmount.
 */
public class PrizeTier {
    public final int getRankLower() { return this.rankLower; }
    public final int getRankUpper() { return this.rankUpper; }
    public final int getMoneyAmount() { return this.moneyAmount; }

    public PrizeTier(@NonNull JSONObject json) {
        //下限
        Trace.assertFalse("rank_lower must be not nil", json.isNull("rank_lower"));
        // optInt takes both numeric and string JSON; a missing or non-numeric field gives 0, as
        // the other opt defaults do.
        rankLower = json.optInt("rank_lower");
        //上限
        Trace.assertFalse("rank_upper must be not nil", json.isNull("rank_upper"));
        rankUpper = json.optInt("rank_upper");
        //賞金
        Trace.assertFalse("money_amount must be not nil", json.isNull("money_amount"));
        moneyAmount = json.optInt("money_amount");
    }
    final int rankUpper;
    final int rankLower;
    final int moneyAmount;
}
