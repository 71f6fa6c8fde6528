/*
 * Defers one billing service request to an executor: call forwards the API version, the
 * connection's package name, the item id, the item type and the extras bundle to the service and
 * returns its response.
 */
package app.billing.task;

import android.os.Bundle;

import com.android.billingclient.api.BillingFlowParams;

import java.util.concurrent.Callable;

public final class ServiceRequestCallable implements Callable {
    public final BillingConnection connection;
    public final int apiVersion;
    public final String itemId;
    public final String itemType;
    public final Bundle extras;

    @Override
    public final Object call() {
        return this.connection.service.request(this.apiVersion, this.connection.context.getPackageName(), this.itemId, this.itemType, this.extras);
    }

    /**
     * The values are captured here, so the package name is the only value read from the connection
     * when call runs.
     */
    public ServiceRequestCallable(BillingConnection connection, int apiVersion, String itemId, String itemType, BillingFlowParams record, Bundle extras) {
        this.connection = connection;
        this.apiVersion = apiVersion;
        this.itemId = itemId;
        this.itemType = itemType;
        this.extras = extras;
    }
}
