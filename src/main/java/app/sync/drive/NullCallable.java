/*
 * Callable that always returns null, for a task completing without a value.
 */
package app.sync.drive;

import java.util.concurrent.Callable;

public final class NullCallable implements Callable {
    @Override
    public final Object call() {
        return null;
    }
}
