package app.crash;

/**
 * Receives the events that are logged for crash reports.
 */
public interface LogSink {
  void logEvent(CrashEvent event);
}
