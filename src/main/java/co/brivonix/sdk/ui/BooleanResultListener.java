package co.brivonix.sdk.ui;

/**
 * A callback interface receiving a boolean result.
 */
public interface BooleanResultListener {
    /**
     * Called once with the outcome of the operation the listener was given to.
     */
    void onResult(boolean result);
}
