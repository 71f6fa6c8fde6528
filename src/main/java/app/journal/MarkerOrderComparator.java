/*
 * Orders entry markers by ascending order; a null order throws.
 */
package app.journal;

import java.util.Comparator;

public final class MarkerOrderComparator implements Comparator {
    @Override
    public int compare(Object first, Object second) {
        return ((EntryMarker) first).order.compareTo(((EntryMarker) second).order);
    }
}
