package com.google.android.gms.measurement.internal;

import java.util.ArrayList;
import java.util.List;

import measurementapi.ScheduledEvent;
import measurementevents.ListenerEvent;

/**
 * Stand-in for Google Play services' measurement service, which this machine does not have: it
 * keeps the event listeners registered with it and hands each dispatched event to them.
 */
public class AppMeasurementDynamiteService {

    /**
     * The listeners, in the order they registered.
     */
    public static final class ListenerRegistry {
        public final List<ListenerEvent> listeners = new ArrayList<>();

        public synchronized void register(ListenerEvent listener) {
            listeners.add(listener);
        }

        synchronized List<ListenerEvent> snapshot() {
            return new ArrayList<>(listeners);
        }
    }

    /**
     * Hands events to the listeners of a registry.
     */
    public static final class EventDispatcher {

        public void dispatch(ScheduledEvent event, ListenerRegistry target) {
            for (ListenerEvent listener : target.snapshot()) {
                listener.onEvent(event);
            }
        }
    }

    /**
     * The service's state.
     */
    public static final class Runtime {
        private final ListenerRegistry registry = new ListenerRegistry();
        private final EventDispatcher dispatcher = new EventDispatcher();

        public ListenerRegistry getListenerRegistry() {
            return registry;
        }

        public EventDispatcher getEventDispatcher() {
            return dispatcher;
        }

        // Events go to the listeners registered here.
        public ListenerRegistry getTarget() {
            return registry;
        }
    }

    public final Runtime runtime = new Runtime();
}
