package k8;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import query.ServiceRequest;

/**
 * A place in the database: the path it stands for (scope) and the database it writes to
 * (transport).
 */
public final class ServiceClient {
    /**
     * The last key push handed out, so that a key made later always sorts after it.
     */
    private static final AtomicLong lastKey = new AtomicLong();

    public final FirebaseDatabase transport;
    public final ServiceRequest scope;

    public ServiceClient(FirebaseDatabase transport, ServiceRequest scope) {
        this.transport = transport;
        this.scope = scope;
    }

    /**
     * A new child under a key of its own: the time in milliseconds, or one past the last key when
     * that is not earlier, as 16 hex digits so that keys sort in the order they were made.
     */
    public ServiceClient push() {
        long key = lastKey.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis()));
        return new ServiceClient(transport, scope.attach(new ServiceRequest(String.format(Locale.ROOT, "%016x", key))));
    }

    /**
     * The last name of the path, or null for the root.
     */
    public String getKey() {
        return scope.isEmpty() ? null : scope.token.substring(scope.token.lastIndexOf('/') + 1);
    }

    /**
     * Writes the value at this path, in place of what was there.
     */
    public void setValue(Object value) {
        transport.setValue(scope.token, value);
    }
}
