/*
 * Wraps one billing service query for a given item type and token, using the connection's package
 * name, so it can run on an executor; call returns the service's raw response.
 */
package app.billing.task;

import java.util.concurrent.Callable;

public final class ServiceQueryCallable implements Callable {
    public final BillingConnection connection;
    public final String itemType;
    public final String token;

    @Override
    public final Object call() {
        BillingConnection connection = this.connection;
        return connection.service.query(connection.context.getPackageName(), this.itemType, this.token);
    }

    public ServiceQueryCallable(BillingConnection connection, String itemType, String token) {
        this.connection = connection;
        this.itemType = itemType;
        this.token = token;
    }
}
