package co.brivonix.sdk.competition;

/**
 * Runs listeners while holding the owner's lock; a listener that adds or removes listeners does so
 * on the same thread and re-enters the lock.
 */
class TickRunnable implements Runnable {
    final TickScheduler owner;
    TickRunnable(TickScheduler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        synchronized (this.owner.lock) {
            for(TickScheduler.Listener listener: owner.listeners) {
                listener.onTick();
            }
        }
    }
}
