package measurement;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the tasks handed to it on the worker thread, in the order they came. pendingTasks is
 * created when the first task comes.
 */
public final class TaskHost extends Scheduler {
    public List<Runnable> pendingTasks;
    public final TaskQueueHolder taskQueue;

    public TaskHost(MeasurementRuntime runtime, TaskQueueHolder taskQueue) {
        super(runtime);
        this.taskQueue = taskQueue;
    }

    /**
     * @throws IllegalStateException when the component was not created
     */
    public static void checkComponent(Object component) {
        if (component == null) {
            throw new IllegalStateException("Component not created");
        }
    }

    // Tasks added while these run wait for the next call.
    public void runPendingTasks() {
        checkOnWorkerThread();
        if (pendingTasks == null || pendingTasks.isEmpty()) {
            return;
        }
        List<Runnable> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }
}
