/*
 * Stand-in for Firebase Authentication's credential (com.google.firebase:firebase-auth), which
 * this machine lacks: the tokens of a Google account, as GoogleAuthProvider makes it.
 */
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;
    final String accessToken;

    AuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
