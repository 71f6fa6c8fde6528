/*
 * Stand-in for Firebase's app registry (com.google.firebase:firebase-common), which this machine
 * lacks. It keeps the one default app of the process and hands out its Crashlytics, Remote
 * Config and Realtime Database components.
 */
package com.google.firebase;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final FirebaseCrashlytics crashlytics = new FirebaseCrashlytics();
    private final FirebaseRemoteConfig remoteConfig;
    private final FirebaseDatabase database = new FirebaseDatabase();

    private FirebaseApp(Context context) {
        remoteConfig = new FirebaseRemoteConfig(context);
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                    + "Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    /** The component of the given type, or null when this app has none. */
    public <T> T get(Class<T> type) {
        for (Object component : new Object[]{crashlytics, remoteConfig, database}) {
            if (type.isInstance(component)) {
                return type.cast(component);
            }
        }
        return null;
    }
}
