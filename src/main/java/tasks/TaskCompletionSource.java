/*
 * Passes the end of another task on to the task held by the TaskCanceller: success sets its
 * result, failure its exception, and cancellation cancels it through its token. The try-setters
 * leave a task that has already ended as it is, so a second outcome is ignored rather than thrown.
 */
package tasks;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;

/**
 * Ends a task the way the task that its continuation returned ends: with its result, its
 * exception, or cancelled.
 */
public final class TaskCompletionSource implements OnSuccessListener<Object>, OnFailureListener, OnCanceledListener {
    public final SuccessContinuation<Object, Object> continuation;
    public final TaskCanceller task;

    public TaskCompletionSource(SuccessContinuation<Object, Object> continuation, TaskCanceller task) {
        this.continuation = continuation;
        this.task = task;
    }

    public void setException(Exception exception) {
        task.source.trySetException(exception);
    }

    @Override
    public void onSuccess(Object result) {
        task.source.trySetResult(result);
    }

    @Override
    public void onFailure(Exception exception) {
        setException(exception);
    }

    @Override
    public void onCanceled() {
        // Cancels through the token the source was created with.
        task.cancel();
    }
}
