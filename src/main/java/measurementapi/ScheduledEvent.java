package measurementapi;

import android.os.Bundle;

/**
 * A measurement event: its name, its parameters and when it happened, in milliseconds.
 */
public final class ScheduledEvent {
    public final String name;
    public final Bundle params;
    public final long timestamp;

    public ScheduledEvent(String name, Bundle params, long timestamp) {
        this.name = name;
        this.params = params;
        this.timestamp = timestamp;
    }
}
