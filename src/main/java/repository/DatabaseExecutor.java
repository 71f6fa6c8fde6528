package repository;

import java.util.concurrent.Executor;

import app.billing2.OneTimePurchaseRepository;

/**
 * Runs the purchase registrations (PurchaseTask, ItemsSaveTask) on its own executor, off the main
 * thread, against the one-time purchase repository.
 */
public final class DatabaseExecutor {

    public static volatile DatabaseExecutor instance;

    public final Executor executor;

    public final OneTimePurchaseRepository dao;

    public DatabaseExecutor(Executor executor, OneTimePurchaseRepository dao) {
        this.executor = executor;
        this.dao = dao;
    }
}
