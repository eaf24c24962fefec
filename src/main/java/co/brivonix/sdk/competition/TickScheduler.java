/*
 * Process-wide ticker that calls each registered Listener's onTick about once a second on one
 * background thread. Adding a listener when no executor exists creates one and schedules a
 * TickRunnable at a fixed 1000 ms rate with no initial delay. Removing the last listener shuts the
 * executor down and clears it, so the next add starts a fresh one. Listener changes and tick
 * delivery both hold lock, so a tick never runs while another thread is changing the set.
 */
package co.brivonix.sdk.competition;

import android.support.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TickScheduler {

    private static final TickScheduler instance = new TickScheduler();

    public interface Listener {
        void onTick();
    }

    @NonNull
    public static final TickScheduler getInstance() {
        return instance;
    }

    Set<Listener> listeners = new HashSet<>();
    /**
     * Package-private so TickRunnable can hold the same monitor while it delivers a tick.
     */
    Object[] lock = new Object[0];
    private ScheduledExecutorService scheduler = null;
    private Object[] schedulerLock = new Object[0];

    private TickScheduler() {
    }

    public void addListener(@NonNull Listener listener) {
        synchronized (this.lock) {
            listeners.add(listener);
            synchronized (this.schedulerLock) {
                if (scheduler == null) {
                    scheduler = Executors.newSingleThreadScheduledExecutor();
                    // On a fixed-rate schedule with a single thread, an onTick pass that runs
                    // longer than 1000 ms delays the later ticks but never overlaps them.
                    scheduler.scheduleAtFixedRate(new TickRunnable(this), 0, 1000, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    public void removeListener(@NonNull Listener listener) {
        synchronized (this.lock) {
            listeners.remove(listener);
            // if listener set is empty stop scheduler
            if (listeners.isEmpty()) {
                synchronized (this.schedulerLock) {
                    if (scheduler != null) {
                        // shutdown lets a tick already running finish but starts no further ticks.
                        scheduler.shutdown();
                        scheduler = null;
                    }
                }
            }
        }
    }
}
