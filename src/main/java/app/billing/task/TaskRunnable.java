/*
 * Carries several deferred actions in one Runnable, chosen by kind, with two untyped slots read
 * differently per kind. Kind 0 reports a consume timeout, and kind 1 times out a pending IPC
 * request. Kind 3 resolves a per-app flag into an AtomicReference and wakes its waiter, and kind 4
 * finishes connecting a measurement service. Kind 5 queues a runnable on a task host and drains
 * the queue, kind 6 delivers a task completion, and any other kind, 2 included, delivers a stored
 * failure through the completion holder.
 */
package app.billing.task;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import android.util.Log;

import app.billing.ToastPurchaseListener;

import measurement.FlagOption;
import measurement.Flags;
import measurement.ServiceBinder;
import measurement.ServiceContext;
import measurement.ServiceHolder;
import measurement.ServiceManager;
import measurement.TaskHost;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    /**
     * Always builds kind 5, pairing a task host with the runnable to enqueue.
     */
    public TaskRunnable(TaskHost task, Runnable runnable) {
        this.kind = 5;
        this.first = task;
        this.second = runnable;
    }

    /**
     * Reads the result's exception under the result's own lock, nested inside the holder's lock;
     * when no failure listener is set, nothing is delivered.
     */
    private final void deliverFailure() {
        synchronized (((coretasks.CompletionHolder) this.second).lock) {
            coretasks.Completer completer = ((coretasks.CompletionHolder) this.second).failureListener;
            if (completer != null) {
                coretasks.Result result = (coretasks.Result) this.first;
                Exception exception;
                synchronized (result.lock) {
                    exception = result.exception;
                }
                completer.onFailure(exception);
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ConsumeResponseListener listener = (ConsumeResponseListener) this.first;
                ConsumeParams params = (ConsumeParams) this.second;
                BillingResult result = BillingResults.TIMEOUT;
                String token = params.getPurchaseToken();
                ((ToastPurchaseListener) listener).onConsumeResponse(result, token);
                return;
            }
            case 1: {
                ipc.MessengerIpcClient client = (ipc.MessengerIpcClient) this.first;
                int requestId = ((ipc.IpcRequest) this.second).requestId;
                synchronized (client) {
                    // Looking the request up first makes the timeout do nothing when the request
                    // was already answered and removed.
                    ipc.IpcRequest request = client.pendingRequests.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", new StringBuilder(31).append("Timing out request: ").append(requestId).toString());
                        // The request is removed before its failure is delivered, so the client no
                        // longer tracks it; checkIdle then runs with the smaller pending set.
                        client.pendingRequests.remove(requestId);
                        request.fail(new ipc.IpcException("Timed out waiting for response"));
                        client.checkIdle();
                    }
                }
                return;
            }
            case 3:
                // notify requires holding the reference's monitor, and setting the value inside
                // the same block means a thread woken by it finds the value already set.
                synchronized ((AtomicReference) this.first) {
                    try {
                        AtomicReference reference = (AtomicReference) this.first;
                        ServiceContext context = (ServiceContext) this.second;
                        measurement.ConfigStore config = context.runtime.config;
                        String id = context.runtime.getIdentity().getId();
                        FlagOption flag = Flags.PER_APP_FLAG;
                        Objects.requireNonNull(config);
                        // Without an app id the flag's default for null is stored; otherwise the
                        // value looked up for that id under the flag's key.
                        reference.set(id == null ? (String) flag.getValue(null) : (String) flag.getValue(config.provider.lookup(id, flag.key)));
                    } finally {
                        // Wakes the thread waiting on the reference.
                        ((AtomicReference) this.first).notify();
                    }
                }
                return;
            case 4:
                // connecting is cleared under the holder's lock whether or not a binder ends up
                // installed.
                synchronized ((ServiceHolder) this.second) {
                    ((ServiceHolder) this.second).connecting = false;
                    // A binder is installed only when the manager is not already connected, so a
                    // repeated connection callback changes nothing else.
                    if (!((ServiceHolder) this.second).manager.isConnected()) {
                        ((ServiceHolder) this.second).manager.runtime.getLog().debug.log("Connected to service");
                        ServiceManager manager = ((ServiceHolder) this.second).manager;
                        ServiceBinder binder = (ServiceBinder) this.first;
                        manager.checkOnWorkerThread();
                        Objects.requireNonNull(binder, "null reference");
                        // The binder is stored before onBound and flushQueue are called, so both
                        // run with it already in place.
                        manager.binder = binder;
                        manager.onBound();
                        manager.flushQueue();
                    }
                }
                return;
            case 5: {
                ((TaskHost) this.first).checkInitialized();
                TaskHost task = (TaskHost) this.first;
                Runnable runnable = (Runnable) this.second;
                task.getWorker().checkOnWorkerThread();
                // The pending list is created lazily on first use, then the runnable is appended
                // and the host drains its pending tasks.
                if (task.pendingTasks == null) {
                    task.pendingTasks = new ArrayList<>();
                }
                task.pendingTasks.add(runnable);
                ((TaskHost) this.first).runPendingTasks();
                return;
            }
            case 6:
                // Calling the listener under the holder's lock serializes delivery with any code
                // that changes the listener under the same lock; a null listener skips delivery.
                synchronized (((tasks.ListenerHolder) this.second).lock) {
                    OnCompleteListener listener = ((tasks.ListenerHolder) this.second).listener;
                    if (listener != null) {
                        listener.onComplete((Task) this.first);
                    }
                }
                return;
            default:
                this.deliverFailure();
                return;
        }
    }

    public TaskRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // Takes the two values in reverse order.
    public TaskRunnable(Object second, Object first, int kind, Void marker) {
        // The Void marker is never read; it only separates this signature from the three-argument
        // constructor.
        this.kind = kind;
        this.second = second;
        this.first = first;
    }
}
