package measurementevents;

import measurementapi.ScheduledEvent;

/**
 * Listens for measurement events.
 */
public interface ListenerEvent {
    void onEvent(ScheduledEvent event);
}
