/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which this machine
 * lacks. Nothing is sent anywhere: it records the keys, log lines and non-fatal exceptions it is
 * given, while collection is enabled.
 */
package com.google.firebase.crashlytics;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {

    public final Map<String, String> customKeys = new LinkedHashMap<>();
    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> exceptions = new ArrayList<>();
    private final long startTime = System.currentTimeMillis();
    private boolean collectionEnabled = true;

    public FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return FirebaseApp.getInstance().get(FirebaseCrashlytics.class);
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    /** Keeps the line with the milliseconds since this instance started. */
    public synchronized void log(String message) {
        if (collectionEnabled) {
            logs.add((System.currentTimeMillis() - startTime) + " " + message);
        }
    }

    public synchronized void recordException(Throwable throwable) {
        if (collectionEnabled) {
            exceptions.add(throwable);
        }
    }
}
