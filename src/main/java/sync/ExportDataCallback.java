package sync;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Work that waits to be synced, run in order on an executor. syncing is true from the start of a
 * sync until its queue is empty, and is guarded by this object's monitor.
 */
public final class ExportDataCallback {
    public final Queue<Runnable> queue = new ConcurrentLinkedQueue<>();
    public boolean syncing;
    public final ScheduledExecutorService executor;

    public ExportDataCallback(ScheduledExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Runs the queued work after the delay, including work queued while it runs.
     */
    public synchronized void startSync(long delaySeconds) {
        syncing = true;
        executor.schedule(this::runQueue, delaySeconds, TimeUnit.SECONDS);
    }

    private void runQueue() {
        try {
            Runnable work;
            while ((work = queue.poll()) != null) {
                work.run();
            }
        } finally {
            synchronized (this) {
                syncing = false;
            }
        }
    }
}
