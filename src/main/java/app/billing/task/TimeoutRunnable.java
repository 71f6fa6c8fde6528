/*
 * Handles three timeout outcomes, chosen by kind. Kind 0 answers a purchases query with a timeout
 * result and an empty list, and kind 1 disconnects an IPC client that is still in state 1. Any
 * other kind logs a warning about slow intent processing and finishes the held intent.
 */
package app.billing.task;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

import android.util.Log;

public final class TimeoutRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                PurchasesResponseListener listener = (PurchasesResponseListener) this.target;
                BillingResult result = BillingResults.TIMEOUT;
                UnmodifiableListIterator<Object> emptyIterator = ImmutableList.of().listIterator();
                listener.onQueryPurchasesResponse(result, ImmutableList.of());
                return;
            }
            case 1: {
                ipc.MessengerIpcClient client = (ipc.MessengerIpcClient) this.target;
                synchronized (client) {
                    // Checking the state under the client's lock makes the timeout do nothing once
                    // the client has left state 1.
                    if (client.state == 1) {
                        client.disconnect(1, "Timed out while binding");
                    }
                }
                return;
            }
            default: {
                messaging.IntentDispatcher.IntentHolder intentHolder = (messaging.IntentDispatcher.IntentHolder) this.target;
                String action = intentHolder.intent.getAction();
                int length = String.valueOf(action).length();
                Log.w("FirebaseMessaging", new StringBuilder(length + 61).append("Service took too long to process intent: ").append(action).append(" App may get closed.").toString());
                // The intent holder is finished here whether or not processing of the intent has
                // completed.
                intentHolder.finish();
                return;
            }
        }
    }

    public TimeoutRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
