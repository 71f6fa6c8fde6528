/*
 * Keeps two side maps beside the entries, position to key and key to position, both filled by put
 * from the nextIndex counter and emptied together by clear; remove throws, so recorded positions
 * never shift.
 */
package app.calendar2;

import java.util.LinkedHashMap;

/**
 * Linked hash map that remembers the insertion index of each key. Only put and clear are supported.
 */
public final class IndexedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {

    public final LinkedHashMap<Integer, K> keysByIndex = new LinkedHashMap<Integer, K>();

    public final LinkedHashMap<K, Integer> indexByKey = new LinkedHashMap<K, Integer>();

    public int nextIndex = 0;

    @Override
    public void clear() {
        super.clear();
        nextIndex = 0;
        keysByIndex.clear();
        indexByKey.clear();
    }

    @Override
    public V put(K key, V value) {
        // Putting an existing key again records it under a new index: indexOf then returns the
        // later index, and keysByIndex keeps both positions.
        keysByIndex.put(nextIndex, key);
        indexByKey.put(key, nextIndex);
        nextIndex++;
        return super.put(key, value);
    }

    public int indexOf(K key) {
        // Unboxing the result throws NullPointerException for a key that was never put.
        return indexByKey.get(key);
    }

    @Override
    public V remove(Object o) {
        throw new UnsupportedOperationException("IndexedLinkedHashMap is put/clear only");
    }
}
