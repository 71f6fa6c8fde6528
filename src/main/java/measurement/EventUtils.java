package measurement;

import android.os.Looper;

/**
 * Checks made before measurement events are read or written.
 */
public final class EventUtils {

    private EventUtils() {
    }

    /**
     * @throws IllegalStateException on the main thread, which must not wait for measurement work
     */
    public static void verify() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called on the main thread");
        }
    }
}
