/*
 * Packs several unrelated deferred actions into one Runnable, chosen by the integer kind given at
 * construction, with two untyped slots whose meaning depends on that kind. Kind 0 acts as a
 * watchdog that cancels a still-running Future and runs an optional timeout callback. Kind 1
 * retries a timer tick away from the main looper. Kinds 2 and 3 forward work to the measurement
 * runtime's listener registry or event dispatcher, and any other kind hands an Intent to a
 * handler. Callers must pass objects of the types each kind casts to, or run fails with
 * ClassCastException.
 */
package app.billing.task;

import android.os.Looper;

import android.content.Intent;

import measurement.Scheduler;

import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import messagingintents.IntentHandler;

import java.util.concurrent.Future;

import measurementapi.ScheduledEvent;

public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public DelayedRunnable(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        int flag = 1;
        switch (kind) {
            case 0: {
                Future future = (Future) this.first;
                Runnable onTimeout = (Runnable) this.second;
                // Only a task that has neither finished nor been cancelled is interrupted, so the
                // timeout callback never runs for work that completed in time.
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    billingutil.Logger.warn("BillingClient", "Async task is taking too long, cancel it!");
                    if (onTimeout != null) {
                        onTimeout.run();
                    }
                }
                return;
            }
            case 1: {
                ((Scheduler) this.first).checkInitialized();
                // On the main looper this runnable reposts itself to the scheduler's worker
                // instead of ticking here.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ((Scheduler) this.first).getWorker().post(this);
                } else {
                    // The timer is cleared before onTick is called, so one pass ticks at most
                    // once: scheduledAt 500 becomes 0 and ticks, while scheduledAt 0 does nothing.
                    int wasScheduled = ((measurement.TickTimer) this.second).scheduledAt == 0L ? 0 : flag;
                    ((measurement.TickTimer) this.second).scheduledAt = 0L;
                    if (wasScheduled != 0) {
                        ((measurement.TickTimer) this.second).onTick();
                    }
                }
                return;
            }
            case 2:
                ((AppMeasurementDynamiteService) this.second).runtime.getListenerRegistry().register((measurementevents.ListenerEvent) this.first);
                return;
            case 3:
                ((AppMeasurementDynamiteService) this.second).runtime.getEventDispatcher()
                        .dispatch((ScheduledEvent) this.first, ((AppMeasurementDynamiteService) this.second).runtime.getTarget());
                return;
            default: {
                IntentHandler handler = (IntentHandler) this.first;
                Intent intent = (Intent) this.second;
                handler.target.handle(intent);
                return;
            }
        }
    }

    // Takes the two values in reverse order.
    public DelayedRunnable(Object second, Object first, int kind, Void marker) {
        // The Void marker is never read; it only separates this signature from the three-argument
        // constructor.
        this.kind = kind;
        this.second = second;
        this.first = first;
    }
}
