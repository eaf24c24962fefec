package co.brivonix.sdk.competition;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Event names waiting to be sent to the analysis endpoint by AnalyticsQueue.
 */
public final class PendingAnalytics {
    @NonNull
    final List<String> events;

    public PendingAnalytics(@NonNull List<String> events) {
        this.events = new ArrayList<>(events);
    }
}
