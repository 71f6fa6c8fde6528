/*
 * Stream filter that keeps a CalendarEvent whose day is on or before the given date;
 * EventListUpdater uses it when paging back.
 */
package app.calendar;

import calendarmodel.CalendarEvent;

import java.util.function.Predicate;

import java.util.Date;

public final class EventOnOrBeforePredicate implements Predicate {
    public final Date date;

    @Override // j$.util.function.Predicate
    public final boolean test(Object obj) {
        return ((CalendarEvent) obj).day.getTime().compareTo(date) <= 0;
    }

    public EventOnOrBeforePredicate(Date date) {
        this.date = date;
    }
}
