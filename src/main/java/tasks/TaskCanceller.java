package tasks;

import com.google.android.gms.tasks.CancellationTokenSource;

/**
 * A task that is ended from outside: with a result, an exception, or by cancelling it.
 */
public final class TaskCanceller {
    public final CancellationTokenSource cancellation = new CancellationTokenSource();
    public final com.google.android.gms.tasks.TaskCompletionSource<Object> source =
            new com.google.android.gms.tasks.TaskCompletionSource<>(cancellation.getToken());

    // A task that has already ended stays as it is.
    public void cancel() {
        cancellation.cancel();
    }
}
