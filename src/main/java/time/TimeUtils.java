package time;

import org.threeten.bp.OffsetDateTime;

/**
 * The timestamp that books, templates and entries keep as their created and updated time.
 */
public final class TimeUtils extends DateTime {

    public TimeUtils(OffsetDateTime value) {
        super(value);
    }

    public static TimeUtils now() {
        return new TimeUtils(OffsetDateTime.now());
    }

    /** The current time, to compare stored times with. */
    public static TimeUtils getInstance() {
        return now();
    }

    /** Reads the text that toString writes; throws DateTimeParseException on other text. */
    public static TimeUtils parseDate(String text) {
        return new TimeUtils(OffsetDateTime.parse(text));
    }

    /** True once this time has reached the given one. */
    public boolean isDue(DateTime due) {
        return !value.isBefore(due.value);
    }

    /**
     * The same moment the given number of years earlier. Default rows get such a time, so that
     * a copy the user saved elsewhere is always newer.
     */
    public TimeUtils offset(long years) {
        return new TimeUtils(value.minusYears(years));
    }

    public TimeUtils withOffset(long years) {
        return offset(years);
    }
}
