/*
 * Compares Pair<Integer, Integer> values by first element only, ascending; pairs with equal first
 * elements compare as equal.
 */
package app.sync.drive;

import android.util.Pair;

import java.util.Comparator;

public final class PairFirstOrderComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Pair<Integer, Integer> f = (Pair<Integer, Integer>) first;
        Pair<Integer, Integer> s = (Pair<Integer, Integer>) second;
        return f.first.compareTo(s.first);
    }
}
