package app.calendar2;

/**
 * The visual state of a single month of the calendar to be rendered.
 */
public final class MonthDescriptor {
    public final int month;
    public final int year;
    /**
     * label is the only field that can change; month and year are fixed once created.
     */
    public String label;

    public MonthDescriptor(int month, int year, String label) {
        this.month = month;
        this.year = year;
        this.label = label;
    }

    @Override
    public String toString() {
        return "MonthDescriptor{" + "label='" + label + '\'' + ", month=" + month + ", year=" + year
                + '}';
    }
}
