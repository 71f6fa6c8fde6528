package analytics;

import android.os.Bundle;

/**
 * Logs an analytics event under the name of the part of the app it comes from.
 */
public interface EventLogger {

    void logEvent(String origin, String name, Bundle params);
}
