/*
 * Holds the three values the SDK reads from a server status response. SdkManager keeps one
 * alongside the local sync time and passes the ads probability through unchanged. The heal
 * interval sets the width of the time bands before restoredAt. Missing fields are only reported
 * through Trace and then fall back to the opt default of 0.
 */
package co.brivonix.sdk.competition.model;

import android.support.annotation.NonNull;

import co.brivonix.sdk.log.Trace;

import org.json.JSONObject;

/**
 * Server sync snapshot; currentTime is a server clock value used with syncTime to compute the
 * server clock's offset.
 */
public final class ServerStatus {
    public final long getCurrentTime() { return this.currentTime; }
    public final int getAdsProbability() { return this.adsProbability; }
    public final int getHealIntervalSeconds() { return this.healIntervalSeconds; }

    public ServerStatus(@NonNull JSONObject json) {
        //現在のTime
        Trace.assertFalse("current_time must be not nil", json.isNull("current_time"));
        currentTime = json.optLong("current_time");

        //広告表示確率
        Trace.assertFalse("ads_probability must be not nil", json.isNull("ads_probability"));
        adsProbability = json.optInt("ads_probability");

        //大会回復間隔時間(s)
        Trace.assertFalse("heal_interval_seconds must be not nil", json.isNull("heal_interval_seconds"));
        healIntervalSeconds = json.optInt("heal_interval_seconds");
    }
    final long currentTime;
    final int adsProbability;
    final int healIntervalSeconds;
}
