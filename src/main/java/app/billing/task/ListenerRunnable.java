/*
 * Runs one of three deferred completion steps, chosen by kind. Kind 0 forwards a billing result to
 * the purchases-updated callback of the lifecycle object registered with the connection's
 * broadcast manager. Kind 1 chains a task continuation: it feeds the source task's result through
 * the continuation and wires the returned task's outcome back into the completion source. Any
 * other kind invokes a complete listener under its holder's lock. The two-argument constructor
 * always builds kind 0.
 */
package app.billing.task;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import java.util.concurrent.Executor;

import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

import java.util.Objects;
import java.util.concurrent.CancellationException;

public final class ListenerRunnable implements Runnable {
    public final int kind;
    public final Object second;
    public final Object first;

    /**
     * Parameters arrive as second, then first, so callers must match the order of the overload
     * they use.
     */
    public ListenerRunnable(Object second, Object first, int kind) {
        this.kind = kind;
        this.second = second;
        this.first = first;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                BillingConnection connection = (BillingConnection) this.first;
                BillingResult result = (BillingResult) this.second;
                // A null listener is only logged, so the update result is dropped rather than
                // raising an error.
                if (((BroadcastManager) connection.broadcasts.manager).listener != null) {
                    ((BillingClientLifecycle) ((BroadcastManager) connection.broadcasts.manager).listener).onPurchasesUpdated(result, null);
                } else {
                    Objects.requireNonNull((BroadcastManager) connection.broadcasts.manager);
                    billingutil.Logger.warn("BillingClient", "No valid listener is set in BroadcastManager");
                }
                return;
            }
            case 1: {
                Task next;
                try {
                    // getResult throws if the source task failed or was cancelled; the catches
                    // below turn each case into the matching outcome on the completion source.
                    next = ((tasks.TaskCompletionSource) this.second).continuation.then(((Task) this.first).getResult());
                } catch (RuntimeExecutionException exception) {
                    // Unwraps the failure so the completion source records the underlying
                    // Exception; a null cause or a cause that is not an Exception, such as an
                    // Error, keeps the wrapper instead.
                    if (exception.getCause() instanceof Exception) {
                        ((tasks.TaskCompletionSource) this.second).setException((Exception) exception.getCause());
                        return;
                    }
                    ((tasks.TaskCompletionSource) this.second).setException(exception);
                    return;
                } catch (CancellationException exception) {
                    ((tasks.TaskCanceller) ((tasks.TaskCompletionSource) this.second).task).cancel();
                    return;
                } catch (Exception exception) {
                    ((tasks.TaskCompletionSource) this.second).setException(exception);
                    return;
                }
                // A continuation that returns null fails the chain with a NullPointerException,
                // since there is no task to listen to.
                if (next == null) {
                    ((tasks.TaskCompletionSource) this.second).setException(new NullPointerException("Continuation returned null"));
                } else {
                    // A direct executor runs the listeners on whichever thread completes the next
                    // task, with no extra thread hop.
                    Executor executor = Runnable::run;
                    next.addOnSuccessListener(executor, (tasks.TaskCompletionSource) this.second);
                    next.addOnFailureListener(executor, (tasks.TaskCompletionSource) this.second);
                    next.addOnCanceledListener(executor, (tasks.TaskCompletionSource) this.second);
                }
                return;
            }
            default:
                // Reading and calling the listener under the holder's lock serializes delivery
                // with any code that changes the listener under the same lock.
                synchronized (((coretasks.CompleteListenerHolder) this.second).lock) {
                    coretasks.CompleteListener listener = ((coretasks.CompleteListenerHolder) this.second).listener;
                    if (listener != null) {
                        listener.onComplete((coretasks.Result) this.first);
                    }
                    return;
                }
        }
    }

    /**
     * Convenience constructor for the kind 0 purchase-update delivery.
     */
    public ListenerRunnable(BillingConnection connection, BillingResult result) {
        this.kind = 0;
        this.first = connection;
        this.second = result;
    }
}
