package app.crypto;

import android.util.Log;

import b8.f_2;
import b8.g_2;
import b8.p;
import b8.q_2;
import b8.r_2;
import b8.x_2;

/**
 * Sends warnings and errors to Firebase Crashlytics. It stores priority, tag and message as keys,
 * then adds either a log line or a non-fatal record.
 */
public final class CrashlyticsLogTree extends lf.a_2.b_2 {

    @Override
    public final void f(int priority, String tag, String message, Throwable t) {
        // Verbose, debug and info entries are dropped before any Crashlytics work.
        if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO)
            return;
        x7.e firebaseCrashlytics = m7.e.e().c(x7.e.class);
        if (firebaseCrashlytics == null) {
            // A missing component throws here rather than silently skipping the entry.
            throw new NullPointerException("FirebaseCrashlytics component is not present.");
        }

        firebaseCrashlytics.a.c("priority", Integer.toString(priority));
        if (tag != null) {
            firebaseCrashlytics.a.c("tag", tag);
        }
        if (message != null) {
            firebaseCrashlytics.a.c("message", message);
        }

        // With a throwable, the message is kept only as a key and not as a log line.
        if (t == null) {
            if (message != null) {
                // Log the message with the time elapsed since the core started
                x_2 core = firebaseCrashlytics.a;
                long elapsed = System.currentTimeMillis() - core.d;
                p controller = core.g;
                controller.e_3.b(new q_2(controller, elapsed, message));
            }
        } else {
            // Record the throwable as a non-fatal event
            p controller = firebaseCrashlytics.a.g;
            Thread thread = Thread.currentThread();
            long currentTimeMillis = System.currentTimeMillis();
            f_2 worker = controller.e_3;
            r_2 task = new r_2(controller, currentTimeMillis, t, thread);
            worker.b(new g_2(task));
        }
    }
}
