/*
 * Stand-in for Firebase Authentication's failure (com.google.firebase:firebase-auth), which this
 * machine lacks.
 */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {

    public FirebaseAuthException(String message) {
        super(message);
    }
}
