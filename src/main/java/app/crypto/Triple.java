package app.crypto;

import java.util.Objects;

public final class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    /**
     * Constructor for a Triple. Null values for {@code first}, {@code second} or {@code third} are
     * allowed. No restrictions are placed on the types of the first and second type parameters.
     *
     * @param first  The first object in the Triple
     * @param second The second object in the Triple
     * @param third  The third object in the Triple
     */
    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Checks the equality of the two Triple objects by comparing the underlying objects.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object o) {
        // Type arguments are erased, so any Triple passes this check and its components are
        // compared by equals.
        if (!(o instanceof Triple<?, ?, ?>))
            return false;
        Triple<F, S, T> triple = (Triple<F, S, T>) o;
        return (Objects.equals(first, triple.first) && Objects.equals(second, triple.second) && Objects.equals(third, triple.third));
    }

    /**
     * Creates the String representation of the Triple on the format "Triple{first=&lt;first&gt;,
     * second=&lt;second&gt;, third=&lt;third&gt;}".
     */
    @Override
    public String toString() {
        return "Triple{" + "first=" + first + ", second=" + second + ", third=" + third + '}';
    }

    /**
     * Does a XOR between the first, second and third objects hash codes.
     */
    @Override
    public int hashCode() {
        // XOR lets equal hashes cancel and ignores order. Component hashes 5, 5 and 3 give 3, the
        // same as for hashes 7, 7 and 3.
        return (first == null ? 0 : first.hashCode()) ^
                (second == null ? 0 : second.hashCode()) ^
                (third == null ? 0 : third.hashCode());
    }
}
