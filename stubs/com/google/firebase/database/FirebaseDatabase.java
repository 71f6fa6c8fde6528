/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), which this
 * machine lacks. There is no server: it keeps every value written to it under its path, so a run
 * can read back what the app sent.
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import java.util.LinkedHashMap;
import java.util.Map;

import k8.ServiceClient;
import query.ServiceRequest;

public final class FirebaseDatabase {

    /** The values written, by path from the root, in the order they were first written. */
    public final Map<String, Object> values = new LinkedHashMap<>();

    public FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return FirebaseApp.getInstance().get(FirebaseDatabase.class);
    }

    /** The client for the database's root. */
    public ServiceClient getReference() {
        return new ServiceClient(this, new ServiceRequest(""));
    }

    public synchronized void setValue(String path, Object value) {
        values.put(path, value);
    }
}
