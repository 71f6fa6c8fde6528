/*
 * Checks that Triple equality compares components by value and handles null components without
 * throwing.
 */
package app.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class TripleTest {

    @Test
    public void triplesWithNullComponentsCompareByValue() {
        assertEquals(new Triple<>(8, null, "Walk"), new Triple<>(8, null, "Walk"));
        assertNotEquals(new Triple<>(null, 30, "Walk"), new Triple<>(8, 30, "Walk"));
    }
}
