/*
 * Sends SDK log messages to Android's Log: error writes at error level, keeps the tag unchanged
 * and puts a fixed bracketed label in front of the message.
 */
package co.brivonix.sdk.log;

import android.support.annotation.NonNull;
import android.util.Log;

public final class SdkLog {

    public static final void debug(@NonNull final String tag,
            @NonNull final String message) {
    }

    public static final void error(@NonNull final String tag,
            @NonNull final String message) {
        Log.e(tag, String.format("[RANKERS SDK] %s", message));
    }
}
