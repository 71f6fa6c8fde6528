package measurement;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection to the measurement service. Calls made before it is bound wait in queue, and
 * run once it is; binder is null while it is not bound.
 */
public final class ServiceManager extends Scheduler {
    public ServiceBinder binder;
    public final List<Runnable> queue = new ArrayList<>();
    // when the service was last bound, in milliseconds
    public long boundAt;

    public ServiceManager(MeasurementRuntime runtime) {
        super(runtime);
    }

    public boolean isConnected() {
        return binder != null;
    }

    public void onBound() {
        checkOnWorkerThread();
        boundAt = System.currentTimeMillis();
    }

    // Calls queued while these run wait for the next flush.
    public void flushQueue() {
        checkOnWorkerThread();
        List<Runnable> calls = new ArrayList<>(queue);
        queue.clear();
        for (Runnable call : calls) {
            call.run();
        }
    }
}
