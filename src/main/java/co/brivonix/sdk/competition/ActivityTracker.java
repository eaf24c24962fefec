/*
 * Singleton that receives every activity lifecycle callback with an empty body, so registering it
 * has no effect on the activities it sees. The only instance is made when the class loads.
 */
package co.brivonix.sdk.competition;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

/**
 * Lifecycle callbacks that RankersSdk registers on the application at setup; it keeps nothing.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Created eagerly, so every caller of getInstance gets the same object.
     */
    @NonNull
    private static final ActivityTracker instance = new ActivityTracker();

    @NonNull
    public static final ActivityTracker getInstance() {
        return instance;
    }

    /**
     * The private constructor leaves getInstance as the only source of the instance.
     */
    private ActivityTracker() {}

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
