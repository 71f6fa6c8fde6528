package calendarexception;

/**
 * Thrown when the month view is asked to show a date before its minimum or after its maximum.
 */
public class DateOutOfRangeException extends Exception {
    public DateOutOfRangeException(String message) {
        super(message);
    }
}
