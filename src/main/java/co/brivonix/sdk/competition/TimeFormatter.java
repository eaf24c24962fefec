package co.brivonix.sdk.competition;

import android.support.annotation.NonNull;

import java.util.Locale;

/**
 * Countdown texts for the challenge screen.
 */
public final class TimeFormatter {
    /**
     * Hours, minutes and seconds, each at least two digits, e.g. 3725 gives "01:02:05".
     */
    @NonNull
    public static final String formatHms(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Minutes and seconds, e.g. 125 gives "02:05".
     */
    @NonNull
    public static final String formatMs(long seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    private TimeFormatter() {}
}
