package prefs;

import android.util.Log;

/** The lowest android.util.Log priority that preference stores log their writes at. */
public final class PreferenceLog {

    public static int level = Log.INFO;

    private PreferenceLog() {
    }
}
