package calendarlistener;

import calendarmodel.CalendarEvent;

/**
 * Told of a click on a day that lies between the month view's minimum and maximum dates.
 */
public interface OnDayClickListener {
    void onDayClick(CalendarEvent eventDay);
}
