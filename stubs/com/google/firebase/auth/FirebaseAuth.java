/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which this machine
 * lacks, and for its sign-in server. Nobody is signed in until the app signs in with the
 * credential of a Google account that carries an ID token; no server checks the token.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.idToken == null) {
            return Tasks.forException(new FirebaseAuthException("The credential holds no ID token."));
        }
        final FirebaseUser user = new FirebaseUser();
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
