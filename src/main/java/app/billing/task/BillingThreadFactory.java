/*
 * Creates threads through the default executor thread factory and renames each one with a fixed
 * prefix plus a sequence number, so billing worker threads can be told apart.
 */
package app.billing.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingThreadFactory implements ThreadFactory {
    public final ThreadFactory delegate = Executors.defaultThreadFactory();
    /**
     * Shared by every call: the first thread gets number 1, the next 2, and so on, even when
     * threads are requested concurrently.
     */
    public final AtomicInteger counter = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = this.delegate.newThread(runnable);
        thread.setName("PlayBillingLibrary-" + this.counter.getAndIncrement());
        return thread;
    }
}
