/*
 * Orders Pair<Integer, Integer> values by their first element ascending and ignores the second, so
 * (3, 9) sorts before (5, 1).
 */
package app.sync.drive;

import android.util.Pair;

import java.util.Comparator;

public final class AscendingPairComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        final Pair<Integer, Integer> p1 = (Pair<Integer, Integer>) o1;
        final Pair<Integer, Integer> p2 = (Pair<Integer, Integer>) o2;
        return p1.first.compareTo(p2.first);
    }
}
