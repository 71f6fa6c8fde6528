package app.crypto;

import java.util.Comparator;

/**
 * Orders triples by their first value, and by their second value when the first values are equal;
 * the third value is ignored. A null first or second value throws a NullPointerException.
 */
public class PairComparator implements Comparator<Triple<Integer, Integer, ?>> {
    @Override
    public int compare(Triple<Integer, Integer, ?> o1, Triple<Integer, Integer, ?> o2) {
        if (o1.first.equals(o2.first))
            return o1.second.compareTo(o2.second);
        return o1.first.compareTo(o2.first);
    }
}
