/*
 * Holds two values as one immutable pair, with equality, hashing and a "(first, second)" text form
 * built from both components. Either component may be null.
 */
package core;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("unused")
public final class Pair2<A, B> implements Serializable {

    public Pair2(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public final A first;
    public final B second;

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Pair2)) return false;

        Pair2 pair = (Pair2) other;
        if (!Intrinsics.areEqual(first, pair.first))
            return false;
        if (!Intrinsics.areEqual(second, pair.second))
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = 0;
        // Null components add 0. Example: hashes 1 and 2 give 31*(31*0+1)+2 = 33, so swapping the
        // components changes the result.
        result = 31 * result + (first != null ? first.hashCode() : 0);
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // String concatenation prints a null component as "null".
        return "(" + first + ", " + second + ")";
    }

}
