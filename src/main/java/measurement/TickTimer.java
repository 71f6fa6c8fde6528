package measurement;

/**
 * Runs its task once for each time it was scheduled. scheduledAt holds the time of scheduling,
 * and 0 when it is not scheduled.
 */
public final class TickTimer {
    public final Runnable task;
    public volatile long scheduledAt;

    public TickTimer(Runnable task) {
        this.task = task;
    }

    public void onTick() {
        task.run();
    }
}
