package gmsinternal;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;

/**
 * A connection to Google Play services and the callbacks told how it goes.
 */
public final class ConnectionHolder {
    public final ConnectionCallbacks callbacks;

    public ConnectionHolder(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }
}
