/*
 * Static front for Timber: each method passes its arguments straight to one Timber level. debug
 * and the message-only log use Timber.d, and info and logMessage use Timber.i. warn and logWarning
 * use Timber.w. Every other method uses Timber.e, including log with a Throwable. Many names share
 * one behaviour, so callers may use any of them.
 */
package logging;

import timber.log.Timber;

/**
 * The app's log. Messages are printf-style (%s with the given arguments) and go to the planted
 * Timber trees: debug and info lines are kept on the device only, warnings and errors also reach
 * the crash reporter's tree.
 */
public final class Logger {

    /**
     * Not instantiable; only the static methods are used.
     */
    private Logger() {
    }

    /** Adds a tree that receives every later message. */
    public static void plant(Timber.Tree tree) {
        Timber.plant(tree);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    /**
     * Same as debug.
     */
    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    /**
     * Unlike the overload above, this logs at error level because it carries a Throwable.
     */
    public static void log(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    /**
     * Same as info.
     */
    public static void logMessage(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warn(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    /**
     * Identical to warn with a Throwable.
     */
    public static void logWarning(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    /**
     * e, error and logError without a Throwable all log the formatted message at error level.
     */
    public static void e(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    /**
     * With only a Throwable, Timber uses its stack trace as the message.
     */
    public static void error(Throwable t) {
        Timber.e(t);
    }

    /**
     * errorFormat, errorWithMessage, exception, logError, logException and logExceptionWithMessage
     * taking a Throwable and message all behave exactly like this.
     */
    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void errorFormat(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void errorWithMessage(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void exception(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logError(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void logError(Throwable t) {
        Timber.e(t);
    }

    public static void logError(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logException(Throwable t) {
        Timber.e(t);
    }

    public static void logException(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logExceptionWithMessage(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logFailure(Throwable t) {
        Timber.e(t);
    }

    public static void logHandledException(Throwable t) {
        Timber.e(t);
    }

    public static void recordException(Throwable t) {
        Timber.e(t);
    }

    /**
     * report and reportException, like logFailure, logHandledException and recordException, log
     * the Throwable alone at error level.
     */
    public static void report(Throwable t) {
        Timber.e(t);
    }

    public static void reportException(Throwable t) {
        Timber.e(t);
    }
}
