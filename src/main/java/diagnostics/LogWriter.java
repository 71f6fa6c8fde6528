package diagnostics;

import android.util.Log;

/**
 * Writes problems to the system log under one tag.
 */
public final class LogWriter {
    public final String tag;

    public LogWriter(String tag) {
        this.tag = tag;
    }

    public void error(String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
