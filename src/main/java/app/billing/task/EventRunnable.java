/*
 * Bundles five deferred callbacks into one Runnable, selected by kind. Kinds 0 and 1 report a
 * timeout result to a consume or acknowledge listener, kind 2 disconnects an IPC client, and kind
 * 3 reports a connection failure. Any other kind writes a preference writer's queued strings into
 * shared preferences as one joined value. The target must be of the type each kind casts to.
 */
package app.billing.task;

import com.android.billingclient.api.BillingResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;

import android.content.SharedPreferences;

import billinglisteners.AcknowledgeResponseListener;
import billinglisteners.ConsumeResponseListener;

public final class EventRunnable implements Runnable {
    public final int kind;
    public final Object target;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ConsumeRequest request = (ConsumeRequest) this.target;
                // The request object is itself cast to the listener type, so it receives the
                // timeout result directly.
                BillingResult result = BillingResults.TIMEOUT;
                ((ConsumeResponseListener) request).onResponse(result);
                return;
            }
            case 1: {
                AcknowledgeRequest request = (AcknowledgeRequest) this.target;
                BillingResult result = BillingResults.TIMEOUT;
                ((AcknowledgeResponseListener) request).onResponse(result, null);
                return;
            }
            case 2:
                ((ipc.MessengerIpcClient) this.target).disconnect(2, "Service disconnected");
                return;
            case 3: {
                ConnectionCallbacks callbacks = ((gmsinternal.ConnectionHolder) this.target).callbacks;
                // Builds a connection result with code 4 and no resolution or message, and passes
                // it to the holder's callbacks as a failure.
                ConnectionResult error = new ConnectionResult(4, null, null);
                ((OnConnectionFailedListener) callbacks).onConnectionFailed(error);
                return;
            }
            default: {
                messaging.PreferenceWriter writer = (messaging.PreferenceWriter) this.target;
                // Iterating under the queue's monitor means no code that also locks the queue can
                // change it while it is being joined and stored.
                synchronized (writer.queue) {
                    SharedPreferences.Editor editor = writer.preferences.edit();
                    String key = writer.key;
                    // Joins the queued items, each followed by the separator.
                    StringBuilder builder = new StringBuilder();
                    // With items a and b and separator ',' the stored value is "a,b,"; an empty
                    // queue stores an empty string.
                    for (String item : writer.queue) {
                        builder.append(item);
                        builder.append(writer.separator);
                    }
                    // commit writes synchronously on the calling thread, unlike apply.
                    editor.putString(key, builder.toString()).commit();
                    return;
                }
            }
        }
    }

    public EventRunnable(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
