/*
 * Stand-in for Firebase Authentication's user (com.google.firebase:firebase-auth), which this
 * machine lacks. The app only asks whether a user is signed in.
 */
package com.google.firebase.auth;

public final class FirebaseUser {

    FirebaseUser() {
    }
}
