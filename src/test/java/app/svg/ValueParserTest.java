/*
 * Checks ValueParser: a three-digit color has each digit doubled and gets full alpha, a single
 * digit fills all eight places, a four-digit string yields 0, and the dip or dp suffix is dropped
 * to leave the number.
 */
package app.svg;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ValueParserTest {

    @Test
    public void shortColorsAreExpandedAndDimensionsLoseTheirUnit() {
        assertEquals(0xFFAABBCC, ValueParser.parseHexColor("#abc"));
        assertEquals(0x80FF0000, ValueParser.parseHexColor("#80ff0000"));
        assertEquals(0x77777777, ValueParser.parseHexColor("#7"));
        assertEquals(0, ValueParser.parseHexColor("#abcd"));
        assertEquals(4.5f, ValueParser.parseDimension("4.5dip"), 0f);
        assertEquals(12f, ValueParser.parseDimension("12dp"), 0f);
    }
}
