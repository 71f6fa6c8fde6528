package app.billing.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application's background threads: one for database work, so writes keep their order, and a
 * small pool for network calls.
 */
public final class AppExecutors {
    public final Executor diskIO = Executors.newSingleThreadExecutor();
    public final Executor networkIO = Executors.newFixedThreadPool(3);
}
