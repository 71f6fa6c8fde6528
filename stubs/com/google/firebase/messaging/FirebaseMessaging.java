package com.google.firebase.messaging;

/**
 * Stand-in for Firebase Cloud Messaging, which this machine does not have: it keeps the
 * auto-init setting only, and no message is ever received.
 */
public class FirebaseMessaging {
    // Firebase starts with auto-init on
    private volatile boolean autoInitEnabled = true;

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInitEnabled = enable;
    }
}
