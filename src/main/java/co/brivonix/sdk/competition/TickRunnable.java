package co.brivonix.sdk.competition;

import java.util.ArrayList;

/**
 * Runs listeners while holding the owner's lock; a listener that adds or removes listeners does so
 * on the same thread and re-enters the lock, so the loop runs over a copy of the set.
 */
class TickRunnable implements Runnable {
    final TickScheduler owner;
    TickRunnable(TickScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (this.owner.lock) {
            for(TickScheduler.Listener listener: new ArrayList<>(owner.listeners)) {
                listener.onTick();
            }
        }
    }
}
