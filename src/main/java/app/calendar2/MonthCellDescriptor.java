/*
 * Holds the data for one day cell of a month grid: its date and day value, fixed flags for current
 * month, selectability and today, and mutable flags for selection, highlight, deactivation and
 * range state that callers can change after the cell is built.
 */
package app.calendar2;

import java.util.Date;

/** The visual state of a single calendar cell to be rendered. */
public final class MonthCellDescriptor {
    public final boolean isCurrentMonth;

    public final boolean isSelectable;
    public final Date date;
    public final int value;
    public boolean isSelected;
    public final boolean isToday;
    public boolean isHighlighted;
    /**
     * Not taken by the constructor, so it starts false until a caller assigns it.
     */
    public boolean isDeactivated;
    public String rangeState;

    public MonthCellDescriptor(Date date, boolean isCurrentMonth, boolean isSelectable,
                               boolean isSelected, boolean isToday, boolean isHighlighted, int value, String rangeState) {
        this.date = date;
        this.isCurrentMonth = isCurrentMonth;
        this.isSelectable = isSelectable;
        this.isHighlighted = isHighlighted;
        this.isSelected = isSelected;
        this.isToday = isToday;
        this.value = value;
        this.rangeState = rangeState;
    }

    /**
     * Lists every field, including isDeactivated, which only changes through direct assignment.
     */
    @Override
    public String toString() {
        return "MonthCellDescriptor{"
                + "date="
                + date
                + ", value="
                + value
                + ", isCurrentMonth="
                + isCurrentMonth
                + ", isSelected="
                + isSelected
                + ", isToday="
                + isToday
                + ", isSelectable="
                + isSelectable
                + ", isHighlighted="
                + isHighlighted
                + ", rangeState="
                + rangeState
                + "isDeactivated="
                + isDeactivated
                + '}';
    }
}
