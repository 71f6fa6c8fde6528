package measurement;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * The measurement tasks that wait for their turn on the worker thread.
 */
public final class TaskQueueHolder extends Scheduler {
    public final Queue<Runnable> tasks = new ArrayDeque<>();

    public TaskQueueHolder(MeasurementRuntime runtime) {
        super(runtime);
    }
}
