package prefs;

import store.KeyValueStore;

/**
 * A key-value store that can be written.
 */
public interface PreferenceStore<T> extends KeyValueStore<T> {

    /** Whether values put into the store are kept. */
    boolean isEnabled();

    void putString(String key, String value);
}
