/*
 * Runs after a range query and rewrites the calendar's event list according to the callback's
 * pageDirection. Paging trims the shown events to a window around the newly loaded month with the
 * date predicates, then appends the new events. Any other direction replaces the list entirely.
 */
package app.calendar;

import calendarmodel.CalendarEvent;

import java.util.stream.Collectors;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import converters.DateUtils2;

public final class EventListUpdater implements Runnable {
    public final ChooseDateFragment.PageChangeCallback callback;
    public final List loadedEvents;

    @Override // java.lang.Runnable
    public final void run() {
        List<CalendarEvent> events = this.callback.calendarView.getEvents();
        ChooseDateFragment.PageChangeCallback pageChangeCallback = this.callback;
        int i = pageChangeCallback.pageDirection;
        // keep the already shown events near the new page, then append the freshly loaded ones
        if (i == 1) {
            Date pageDate = DateUtils2.parseDate(pageChangeCallback.pageDate);
            Calendar instance = Calendar.getInstance();
            instance.setTime(pageDate);
            // For a loaded month starting Apr 1 this gives Jan 31, so events after Jan 31 stay and
            // older ones are dropped.
            instance.add(Calendar.MONTH, -3);
            instance.set(Calendar.DAY_OF_MONTH, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date time = instance.getTime();
            List list = (List) events.stream().filter(new EventAfterPredicate(time)).collect(Collectors.toList());
            list.addAll(loadedEvents);
            this.callback.calendarView.setEvents(list);
        } else if (i == -1) {
            Date pageDate = DateUtils2.parseDate(pageChangeCallback.pageDate);
            Calendar instance = Calendar.getInstance();
            instance.setTime(pageDate);
            // For a loaded month starting Jan 1 this gives Mar 31, so events up to Mar 31 stay and
            // later ones are dropped.
            instance.add(Calendar.MONTH, 2);
            instance.set(Calendar.DAY_OF_MONTH, instance.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date time = instance.getTime();
            List list = (List) events.stream().filter(new EventOnOrBeforePredicate(time)).collect(Collectors.toList());
            list.addAll(loadedEvents);
            this.callback.calendarView.setEvents(list);
        } else {
            // A full reload replaces every shown event with the loaded ones.
            pageChangeCallback.calendarView.setEvents(loadedEvents);
        }
    }

    public EventListUpdater(ChooseDateFragment.PageChangeCallback callback, List loadedEvents) {
        this.callback = callback;
        this.loadedEvents = loadedEvents;
    }
}
