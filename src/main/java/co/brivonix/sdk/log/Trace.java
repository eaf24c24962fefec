/*
 * Static assertion helpers whose bodies are empty, so a call ignores its arguments, returns at
 * once and never throws.
 */
package co.brivonix.sdk.log;

public final class Trace {

    public static final void assertTrue(final boolean condition) {
    }

    public static final void assertFalse(String message, boolean condition) {
    }

    public static final void assertNotNull(final String message, final Object object) {
    }
}
