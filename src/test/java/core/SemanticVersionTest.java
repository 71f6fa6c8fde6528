/*
 * Checks that a default-constructed SemanticVersion equals CURRENT by both compareTo and equals,
 * prints as 1.6.0, and that comparing with null throws.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SemanticVersionTest {

    @Test
    public void versionsCompareByBuildAndRefuseNull() {
        assertEquals(0, SemanticVersion.CURRENT.compareTo(new SemanticVersion()));
        assertEquals(SemanticVersion.CURRENT, new SemanticVersion());
        assertEquals("1.6.0", SemanticVersion.CURRENT.toString());
        assertThrows(NullPointerException.class, () -> SemanticVersion.CURRENT.compareTo(null));
    }
}
