/*
 * Stand-in for Firebase Authentication's sign-in result (com.google.firebase:firebase-auth),
 * which this machine lacks.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
