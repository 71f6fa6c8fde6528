package app.billing.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The application's background executors: one thread for the purchase status database, a small
 * pool for registering purchases.
 */
public final class ThreadPools {

    public final Executor diskIO = Executors.newSingleThreadExecutor();

    public final Executor networkIO = Executors.newFixedThreadPool(3);
}
