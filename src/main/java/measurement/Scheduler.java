package measurement;

/**
 * A part of the measurement runtime that works on its worker thread. It may be used once the
 * runtime has initialized it.
 */
public class Scheduler {
    public final MeasurementRuntime runtime;
    public volatile boolean initialized;

    public Scheduler(MeasurementRuntime runtime) {
        this.runtime = runtime;
    }

    /**
     * @throws IllegalStateException when the part is not initialized yet
     */
    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public Worker getWorker() {
        return runtime.worker;
    }

    public void checkOnWorkerThread() {
        getWorker().checkOnWorkerThread();
    }
}
