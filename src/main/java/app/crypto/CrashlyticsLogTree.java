/*
 * A Timber tree that sends every priority other than VERBOSE, DEBUG and INFO to Firebase
 * Crashlytics. It first stores the priority, tag and message as custom keys, then records the
 * throwable as a non-fatal exception or, when there is none, adds the message to the log.
 */
package app.crypto;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

public final class CrashlyticsLogTree extends Timber.Tree {

    @Override
    public final void log(int priority, String tag, String message, Throwable t) {
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO)
            return;
        FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
        // A missing Crashlytics instance is turned into an exception instead of the entry being
        // dropped.
        if (firebaseCrashlytics == null) {
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        }

        // Custom keys are key-value pairs, so a null tag or message leaves that key holding the
        // value set by an earlier call.
        firebaseCrashlytics.setCustomKey("priority", Integer.toString(priority));
        if (tag != null) {
            firebaseCrashlytics.setCustomKey("tag", tag);
        }
        if (message != null) {
            firebaseCrashlytics.setCustomKey("message", message);
        }

        if (t == null) {
            if (message != null) {
                // Log the message with the time elapsed since the core started
                firebaseCrashlytics.log(message);
            }
        } else {
            // Record the throwable as a non-fatal event
            firebaseCrashlytics.recordException(t);
        }
    }
}
