package app.crash;

import android.util.Log;

/**
 * Every event passed in is dropped; nothing is reported or stored.
 */
public final class NoOpCrashLogger implements LogSink {
  @Override
  public final void logEvent(CrashEvent event) {
    // Only queries the log level; nothing is logged.
    Log.isLoggable("FirebaseCrashlytics", Log.DEBUG);
  }
}
