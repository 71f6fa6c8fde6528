package store;

/**
 * Text values stored under keys, read back as records of type T.
 */
public interface KeyValueStore<T> {

    /** The record under the key, or null when the key holds nothing. */
    T getRecord(String key);

    /** The text under the key. */
    String get(String key) throws StoreException;
}
