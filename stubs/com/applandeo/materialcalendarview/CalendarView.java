/*
 * Stand-in for the month view of material-calendar-view (com.applandeo.materialcalendarview), which
 * no registry here serves: one month page at a time with buttons to the month before and after,
 * each day showing its event's marker emoji and dots. Only days from the minimum to the maximum
 * date can be clicked or paged to. Only the members the app calls; the event, listener and range
 * exception types are the app's calendarmodel, calendarlistener and calendarexception classes.
 */
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import calendarexception.DateOutOfRangeException;
import calendarlistener.OnDayClickListener;
import calendarlistener.OnPageChangeListener;
import calendarmodel.CalendarEvent;

public class CalendarView extends LinearLayout {
    private final TextView title;
    private final Button previous;
    private final Button next;
    private final LinearLayout weeks;
    /** Midnight of the shown month's first day. */
    private final Calendar currentPage = startOfDay(Calendar.getInstance());
    private Calendar selectedDay;
    private Calendar minimumDate;
    private Calendar maximumDate;
    private List<CalendarEvent> events = new ArrayList<>();
    private OnDayClickListener onDayClickListener;
    private OnPageChangeListener onForwardPageChangeListener;
    private OnPageChangeListener onPreviousPageChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        currentPage.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previous = new Button(context);
        previous.setText("‹");
        previous.setOnClickListener(v -> turnPage(-1));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        next = new Button(context);
        next.setText("›");
        next.setOnClickListener(v -> turnPage(1));
        header.addView(previous);
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(next);
        addView(header);
        LinearLayout weekDays = new LinearLayout(context);
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_WEEK, day.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            TextView name = new TextView(context);
            name.setGravity(Gravity.CENTER);
            name.setText(new SimpleDateFormat("EEE", Locale.getDefault()).format(day.getTime()));
            weekDays.addView(name, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        addView(weekDays);
        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);
        drawPage();
    }

    /** A copy of the shown month's first day. */
    public Calendar getCurrentPageDate() {
        return (Calendar) currentPage.clone();
    }

    /** Selects the date and shows its month. */
    public void setDate(Calendar date) throws DateOutOfRangeException {
        if (!isInRange(date)) {
            throw new DateOutOfRangeException("date " + date.getTime() + " is outside the calendar's range");
        }
        selectedDay = startOfDay(date);
        currentPage.setTime(selectedDay.getTime());
        currentPage.set(Calendar.DAY_OF_MONTH, 1);
        drawPage();
    }

    public void setMinimumDate(Calendar minimumDate) {
        this.minimumDate = startOfDay(minimumDate);
        drawPage();
    }

    public void setMaximumDate(Calendar maximumDate) {
        this.maximumDate = startOfDay(maximumDate);
        drawPage();
    }

    public List<CalendarEvent> getEvents() {
        return events;
    }

    public void setEvents(List<CalendarEvent> events) {
        this.events = new ArrayList<>(events);
        drawPage();
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    public void setOnForwardPageChangeListener(OnPageChangeListener listener) {
        this.onForwardPageChangeListener = listener;
    }

    public void setOnPreviousPageChangeListener(OnPageChangeListener listener) {
        this.onPreviousPageChangeListener = listener;
    }

    /** Moves one month on (1) or back (-1) unless that month lies wholly outside the range. */
    private void turnPage(int direction) {
        Calendar page = getCurrentPageDate();
        page.add(Calendar.MONTH, direction);
        if (!monthInRange(page)) {
            return;
        }
        currentPage.setTime(page.getTime());
        drawPage();
        OnPageChangeListener listener = direction > 0 ? onForwardPageChangeListener : onPreviousPageChangeListener;
        if (listener != null) {
            listener.onPageChange();
        }
    }

    private boolean monthInRange(Calendar firstDay) {
        Calendar lastDay = (Calendar) firstDay.clone();
        lastDay.set(Calendar.DAY_OF_MONTH, lastDay.getActualMaximum(Calendar.DAY_OF_MONTH));
        return (minimumDate == null || !lastDay.before(minimumDate)) && (maximumDate == null || !firstDay.after(maximumDate));
    }

    private boolean isInRange(Calendar date) {
        Calendar day = startOfDay(date);
        return (minimumDate == null || !day.before(minimumDate)) && (maximumDate == null || !day.after(maximumDate));
    }

    /** Draws the shown month: a row a week, each day with its number, marker emoji and dots. */
    private void drawPage() {
        title.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(currentPage.getTime()));
        Calendar neighbour = getCurrentPageDate();
        neighbour.add(Calendar.MONTH, -1);
        previous.setEnabled(monthInRange(neighbour));
        neighbour.add(Calendar.MONTH, 2);
        next.setEnabled(monthInRange(neighbour));
        weeks.removeAllViews();
        Context context = getContext();
        int leading = (currentPage.get(Calendar.DAY_OF_WEEK) - currentPage.getFirstDayOfWeek() + 7) % 7;
        int days = currentPage.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout week = null;
        for (int cell = 0; cell < leading + days || cell % 7 != 0; cell++) {
            if (cell % 7 == 0) {
                week = new LinearLayout(context);
                weeks.addView(week);
            }
            LinearLayout dayView = new LinearLayout(context);
            dayView.setOrientation(VERTICAL);
            dayView.setGravity(Gravity.CENTER_HORIZONTAL);
            week.addView(dayView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            int dayOfMonth = cell - leading + 1;
            if (dayOfMonth < 1 || dayOfMonth > days) {
                continue;
            }
            Calendar day = getCurrentPageDate();
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            drawDay(dayView, day);
        }
    }

    private void drawDay(LinearLayout dayView, final Calendar day) {
        Context context = getContext();
        dayView.setTag(day.get(Calendar.DAY_OF_MONTH));
        TextView number = new TextView(context);
        number.setGravity(Gravity.CENTER);
        number.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
        if (day.equals(selectedDay)) {
            number.setTypeface(Typeface.DEFAULT_BOLD);
        }
        dayView.addView(number);
        final CalendarEvent event = eventOn(day);
        if (event != null) {
            if (!event.icons.first.isEmpty()) {
                TextView emoji = new TextView(context);
                emoji.setText(TextUtils.join("", event.icons.first));
                dayView.addView(emoji);
            }
            LinearLayout dots = new LinearLayout(context);
            for (Drawable dot : event.icons.second) {
                ImageView image = new ImageView(context);
                image.setImageDrawable(dot);
                dots.addView(image);
            }
            dayView.addView(dots);
        }
        boolean clickable = isInRange(day);
        dayView.setEnabled(clickable);
        dayView.setAlpha(clickable ? 1f : 0.4f);
        dayView.setOnClickListener(v -> {
            if (isInRange(day) && onDayClickListener != null) {
                onDayClickListener.onDayClick(event != null ? event
                        : new CalendarEvent(day, new Pair<List, List<Drawable>>(Collections.emptyList(), Collections.emptyList())));
            }
        });
    }

    private CalendarEvent eventOn(Calendar day) {
        for (CalendarEvent event : events) {
            if (startOfDay(event.day).equals(day)) {
                return event;
            }
        }
        return null;
    }

    private static Calendar startOfDay(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day;
    }
}
