package util.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RedBlackTreeMapTest {

    @SuppressWarnings("unchecked")
    @Test
    public void putGetRemoveAndOrderedIterationLeaveEarlierMapsAlone() {
        PersistentMap<Integer, String> map = new RedBlackTreeMap<Integer, String>(EmptyNode.EMPTY, Comparator.<Integer>naturalOrder());
        for (int key : new int[] {50, 20, 80, 10, 30, 70, 90, 60, 40, 5}) {
            map = map.put(key, "v" + key);
        }
        PersistentMap<Integer, String> before = map.put(30, "thirty");
        map = before.remove(20).remove(50).remove(99).remove(5);

        List<Integer> keys = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : map) {
            keys.add(entry.getKey());
        }
        assertEquals(List.of(10, 30, 40, 60, 70, 80, 90), keys);
        assertEquals("thirty", map.get(30));
        assertNull(map.get(50));
        assertFalse(map.containsKey(20));
        assertEquals(7, map.size());
        assertEquals("v20", before.get(20));
        assertEquals(10, before.size());

        List<Integer> unsorted = new ArrayList<>(List.of(60, 10, 40, 20, 50, 30));
        Map<String, String> values = Map.of("k10", "a", "k20", "b", "k30", "c", "k40", "d", "k50", "e", "k60", "f");
        PersistentMap<Integer, String> built = RedBlackTreeMap.TreeBuilder.buildFrom(unsorted, values, key -> "k" + key, Comparator.<Integer>naturalOrder());
        for (int key : unsorted) {
            assertEquals(values.get("k" + key), built.get(key));
        }
        assertEquals(6, built.size());
    }
}
