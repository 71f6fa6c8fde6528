package calendarmodel;

import android.graphics.drawable.Drawable;
import android.util.Pair;

import java.util.Calendar;
import java.util.List;

/**
 * One marked day of the month view. The pair holds what the day shows: first the entry's marker
 * emoji (strings), second its dots.
 */
public class CalendarEvent {
    public final Calendar day;
    public final Pair<List, List<Drawable>> icons;

    public CalendarEvent(Calendar day, Pair<List, List<Drawable>> icons) {
        this.day = day;
        this.icons = icons;
    }
}
