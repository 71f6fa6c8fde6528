package messaging;

import android.content.SharedPreferences;

import java.util.ArrayDeque;

/**
 * A queue of strings kept in one preference as the items joined, each followed by the
 * separator. The queue is its own lock.
 */
public final class PreferenceWriter {
    public final SharedPreferences preferences;
    public final String key;
    public final String separator;
    public final ArrayDeque<String> queue = new ArrayDeque<>();

    public PreferenceWriter(SharedPreferences preferences, String key, String separator) {
        this.preferences = preferences;
        this.key = key;
        this.separator = separator;
    }
}
