package co.brivonix.sdk.log;

public final class Trace {

    public static final void setEnabled(final boolean enabled) {
    }

    public static final void setTagEnabled(String tag, boolean enabled) {
    }

    public static final void setTagValue(final String tag, final Object value) {
    }
}
