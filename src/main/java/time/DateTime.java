package time;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.temporal.ChronoUnit;

/**
 * A moment together with the UTC offset it was taken in. Its text form is the ISO-8601 one that
 * the database and the sync file hold, for example 2024-03-05T21:07:12.345+01:00.
 */
public class DateTime {

    public final OffsetDateTime value;

    public DateTime(OffsetDateTime value) {
        this.value = value;
    }

    public static DateTime now() {
        return new DateTime(OffsetDateTime.now());
    }

    /** The moment the given number of milliseconds earlier. */
    public DateTime minus(long millis) {
        return new DateTime(value.minus(millis, ChronoUnit.MILLIS));
    }

    /** Compares the moments, whatever their offsets. */
    public boolean isAfter(DateTime other) {
        return value.isAfter(other.value);
    }

    public boolean isBefore(DateTime other) {
        return value.isBefore(other.value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DateTime && value.equals(((DateTime) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
