package measurement;

import android.os.IBinder;

/**
 * The binder of the bound measurement service.
 */
public final class ServiceBinder {
    public final IBinder binder;

    public ServiceBinder(IBinder binder) {
        this.binder = binder;
    }
}
