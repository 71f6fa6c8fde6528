/*
 * Checks DateUtils2's conversions between stored text and days, timestamps and user inputs. It
 * covers round trips, the sort order of day text, rejection of an impossible day, comparison of
 * timestamps across offsets, and the JSON form of nested input lists. Robolectric supplies the
 * application context that AndroidThreeTen needs before TimeUtils.now can run.
 */
package converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jakewharton.threetenabp.AndroidThreeTen;

import content.EntryContent;

import inputs.InputData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.threeten.bp.OffsetDateTime;

import java.util.Arrays;
import java.util.List;

import time.TimeUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtils2Test {

    @Test
    public void daysAndTimestampsKeepTheirStoredTextAndOrder() {
        // A day is stored as yyyy-MM-dd, whose text order is the SQL order of the days.
        assertEquals("2024-03-05", DateUtils2.fromDate(DateUtils2.toDate("2024-03-05")));
        assertTrue(DateUtils2.formatDate(DateUtils2.parseDate("2024-03-05"))
                .compareTo(DateUtils2.formatDate(DateUtils2.parseDate("2024-11-01"))) < 0);
        // A day-of-month past the end of February does not parse, and parseDate returns null.
        assertNull(DateUtils2.parseDate("2024-02-30"));

        // Timestamps compare as moments: 23:30 at +01:00 comes before 23:00 in UTC.
        TimeUtils local = DateUtils2.toTime("2024-03-05T23:30+01:00");
        // 23:30 at +01:00 is 22:30 UTC, which is half an hour before 23:00Z.
        assertTrue(local.isBefore(DateUtils2.parseDateTime("2024-03-05T23:00Z")));
        // Formatting keeps the offset the text was read with and does not convert it to UTC.
        assertEquals("2024-03-05T23:30+01:00", DateUtils2.fromDateTime(local));

        // What TimeUtils writes is what the review and purchase checks read back.
        AndroidThreeTen.init(RuntimeEnvironment.getApplication());
        TimeUtils now = TimeUtils.now();
        // The value field holds the OffsetDateTime, so the text from fromTime must parse back to
        // an equal one, offset included.
        assertEquals(now.value, OffsetDateTime.parse(DateUtils2.fromTime(now)));
        assertTrue(now.offset(10L).isBefore(now.minus(1L)));
    }

    @Test
    public void userInputsKeepEveryTemplatesValues() {
        // Two templates, each a list of one input; the type field selects the InputData class, and
        // the HTML carries an escaped slash.
        String json = "[[{\"type\":\"W\",\"html\":\"<b>Hi<\\/b>\"}],[{\"type\":\"X\",\"n\":2}]]";
        List<List<InputData>> inputs = DateUtils2.toUserInputs(json);
        // On reading, the escaped slash comes back as a plain slash.
        assertEquals("<b>Hi</b>", ((EntryContent) inputs.get(0).get(0)).html);
        // Writing escapes the slash again, so the output text matches the input exactly.
        assertEquals(json, DateUtils2.fromUserInputs(inputs));
        // A new EntryContent is written with type W and its html field only.
        assertEquals("[[{\"type\":\"W\",\"html\":\"a\"}]]",
                DateUtils2.fromUserInputs(Arrays.asList(Arrays.asList(new EntryContent("a")))));
    }
}
