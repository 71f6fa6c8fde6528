/*
 * Draws 500 values from nextInt(3, 7) and checks that the seen set is exactly 3 to 6: the upper
 * bound is exclusive and every value inside occurs.
 */
package app.random;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Set;
import java.util.TreeSet;

public class ThreadLocalRandomSourceTest {

    @Test
    public void drawsEveryValueOfARangeAndNothingOutsideIt() {
        ThreadLocalRandomSource random = new ThreadLocalRandomSource();
        Set<Integer> seen = new TreeSet<>();
        for (int i = 0; i < 500; i++) {
            seen.add(random.nextInt(3, 7));
        }
        assertEquals(Set.of(3, 4, 5, 6), seen);
    }
}
