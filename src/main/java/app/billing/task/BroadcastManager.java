package app.billing.task;

import com.android.billingclient.api.PurchasesUpdatedListener;

/**
 * Passes purchase updates that the store broadcasts to the listener the app registered.
 */
public final class BroadcastManager {
    // null until the app registers one
    public PurchasesUpdatedListener listener;

    public BroadcastManager(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }
}
