/*
 * Stand-in for Firebase Authentication's failure for a disabled or deleted user
 * (com.google.firebase:firebase-auth), which this machine lacks. Without a server no user is
 * ever found invalid.
 */
package com.google.firebase.auth;

public final class FirebaseAuthInvalidUserException extends FirebaseAuthException {

    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
