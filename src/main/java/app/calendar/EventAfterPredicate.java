/*
 * Stream filter that keeps a CalendarEvent whose day falls strictly after the given date;
 * EventListUpdater uses it when paging forward.
 */
package app.calendar;

import calendarmodel.CalendarEvent;

import java.util.function.Predicate;

import java.util.Date;

public final class EventAfterPredicate implements Predicate {
    public final Date date;

    @Override // j$.util.function.Predicate
    public final boolean test(Object obj) {
        return ((CalendarEvent) obj).day.getTime().compareTo(date) > 0;
    }

    public EventAfterPredicate(Date date) {
        this.date = date;
    }
}
