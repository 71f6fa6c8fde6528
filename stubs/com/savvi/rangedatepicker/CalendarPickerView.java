/*
 * Stand-in for the range date picker (com.savvi.rangedatepicker), which no registry here serves: a
 * list of months whose day cells can be tapped to pick one day or a range of days, with days marked
 * as highlighted. Only the members the app calls; the month, cell and scroll parts are the app's
 * own app.calendar2 classes.
 */
package com.savvi.rangedatepicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.calendar2.CalendarScroller;
import app.calendar2.IndexedLinkedHashMap;
import app.calendar2.MonthCellDescriptor;
import app.calendar2.MonthDescriptor;

public class CalendarPickerView extends ListView {

    /** A day cell with the list position of its month. */
    public static final class MonthCellWithMonthIndex {
        public final MonthCellDescriptor cell;
        public final int monthIndex;

        public MonthCellWithMonthIndex(MonthCellDescriptor cell, int monthIndex) {
            this.cell = cell;
            this.monthIndex = monthIndex;
        }
    }

    /** "range": a second tap selects every day from the first tapped day to it; else one day. */
    public String selectionMode = "single";
    public final List<MonthCellDescriptor> highlightedCells = new ArrayList<>();
    public final List<Calendar> highlightedCals = new ArrayList<>();
    public final List<MonthCellDescriptor> selectedCells = new ArrayList<>();
    public TimeZone timeZone = TimeZone.getDefault();
    public Locale locale = Locale.getDefault();
    public boolean darkMode;
    /** Each month's weeks of seven cells, by "year-month", in list order. */
    public final IndexedLinkedHashMap<String, List<List<MonthCellDescriptor>>> cells = new IndexedLinkedHashMap<>();
    public final List<MonthDescriptor> months = new ArrayList<>();
    public Date minDate;
    public Date maxDate;

    /**
     * Unlike the library, which reads its colours and other settings from these XML attributes,
     * this stub hands attrs only to ListView and draws with fixed colours.
     */
    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new MonthAdapter());
    }

    public void setDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
    }

    public void init(Date minDate, Date maxDate) {
        init(minDate, maxDate, TimeZone.getDefault(), Locale.getDefault(), new SimpleDateFormat("MMMM yyyy", Locale.getDefault()));
    }

    /**
     * Shows the months from minDate's to maxDate's; days from minDate up to, not including, maxDate
     * can be picked. Clears the selection and the highlights.
     */
    public void init(Date minDate, Date maxDate, TimeZone timeZone, Locale locale, DateFormat monthNameFormat) {
        // Unlike the library, which throws IllegalArgumentException for a minDate after maxDate,
        // this init checks nothing; such a minDate leaves no months at all.
        this.minDate = minDate;
        this.maxDate = maxDate;
        this.timeZone = timeZone;
        this.locale = locale;
        monthNameFormat.setTimeZone(timeZone);
        cells.clear();
        months.clear();
        selectedCells.clear();
        highlightedCells.clear();
        highlightedCals.clear();
        Calendar today = Calendar.getInstance(timeZone, locale);
        Calendar month = Calendar.getInstance(timeZone, locale);
        month.setTime(minDate);
        month.set(Calendar.DAY_OF_MONTH, 1);
        while (!month.getTime().after(maxDate)) {
            months.add(new MonthDescriptor(month.get(Calendar.MONTH), month.get(Calendar.YEAR), monthNameFormat.format(month.getTime())));
            List<List<MonthCellDescriptor>> weeks = new ArrayList<>();
            Calendar day = (Calendar) month.clone();
            day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
            do {
                List<MonthCellDescriptor> week = new ArrayList<>();
                for (int i = 0; i < 7; i++) {
                    Date date = day.getTime();
                    boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
                    boolean selectable = inMonth && !dayOf(date).before(dayOf(minDate)) && date.before(maxDate);
                    week.add(new MonthCellDescriptor(dayOf(date), inMonth, selectable, false,
                            dayOf(date).equals(dayOf(today.getTime())), false, day.get(Calendar.DAY_OF_MONTH), "none"));
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                weeks.add(week);
            } while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH));
            cells.put(key(month), weeks);
            month.add(Calendar.MONTH, 1);
        }
        validateAndUpdate();
    }

    /** Throws for a missing date or one outside the shown range. */
    public void validateDate(Date date) {
        if (date == null || minDate == null || dayOf(date).before(dayOf(minDate)) || !date.before(maxDate)) {
            throw new IllegalArgumentException("date " + date + " is not between " + minDate + " and " + maxDate);
        }
    }

    public MonthCellWithMonthIndex getMonthCellWithIndexByDate(Date date) {
        Calendar calendar = Calendar.getInstance(timeZone, locale);
        calendar.setTime(date);
        List<List<MonthCellDescriptor>> weeks = cells.get(key(calendar));
        if (weeks != null) {
            for (List<MonthCellDescriptor> week : weeks) {
                for (MonthCellDescriptor cell : week) {
                    if (cell.isCurrentMonth && cell.date.equals(dayOf(date))) {
                        return new MonthCellWithMonthIndex(cell, cells.indexOf(key(calendar)));
                    }
                }
            }
        }
        return null;
    }

    /** Redraws the months and scrolls to the first selected day's month, else the last month. */
    public void validateAndUpdate() {
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        // With nothing selected this scrolls to the last month, where the library scrolls to the
        // month holding today when today is shown.
        int position = months.size() - 1;
        if (!selectedCells.isEmpty()) {
            position = getMonthCellWithIndexByDate(selectedCells.get(0).date).monthIndex;
        }
        post(new CalendarScroller(this, Math.max(position, 0)));
    }

    /** The picked days, earliest first. */
    public List<Date> getSelectedDates() {
        List<Date> dates = new ArrayList<>();
        for (MonthCellDescriptor cell : selectedCells) {
            dates.add(cell.date);
        }
        return dates;
    }

    /**
     * No date-selected listener, click interceptor or selectable-date filter is consulted or told
     * here, unlike the library's click handling.
     */
    public void cellClicked(MonthCellDescriptor clicked) {
        boolean extend = "range".equals(selectionMode) && selectedCells.size() == 1
                && !clicked.date.before(selectedCells.get(0).date);
        Date first = extend ? selectedCells.get(0).date : clicked.date;
        for (MonthCellDescriptor cell : selectedCells) {
            cell.isSelected = false;
            cell.rangeState = "none";
        }
        selectedCells.clear();
        for (List<List<MonthCellDescriptor>> weeks : cells.values()) {
            for (List<MonthCellDescriptor> week : weeks) {
                for (MonthCellDescriptor cell : week) {
                    if (cell.isCurrentMonth && !cell.date.before(first) && !cell.date.after(clicked.date)) {
                        cell.isSelected = true;
                        cell.rangeState = cell.date.equals(first) ? "first" : cell.date.equals(clicked.date) ? "last" : "middle";
                        selectedCells.add(cell);
                    }
                }
            }
        }
        validateAndUpdate();
    }

    public Date dayOf(Date date) {
        Calendar calendar = Calendar.getInstance(timeZone, locale);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String key(Calendar calendar) {
        return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH);
    }

    /** One list row a month: its name, then a row of seven day cells a week. */
    public final class MonthAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public Object getItem(int position) {
            return months.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            int textColor = darkMode ? Color.WHITE : Color.BLACK;
            LinearLayout monthView = new LinearLayout(context);
            monthView.setOrientation(LinearLayout.VERTICAL);
            TextView label = new TextView(context);
            label.setText(months.get(position).label);
            label.setTextColor(textColor);
            label.setGravity(Gravity.CENTER);
            monthView.addView(label);
            for (List<MonthCellDescriptor> week : cells.get(cells.keysByIndex.get(position))) {
                LinearLayout weekView = new LinearLayout(context);
                for (final MonthCellDescriptor cell : week) {
                    TextView dayView = new TextView(context);
                    dayView.setGravity(Gravity.CENTER);
                    dayView.setPadding(0, 12, 0, 12);
                    if (cell.isCurrentMonth) {
                        dayView.setText(String.valueOf(cell.value));
                        dayView.setTextColor(cell.isSelectable ? textColor : Color.GRAY);
                        dayView.setTypeface(null, cell.isHighlighted || cell.isToday ? Typeface.BOLD : Typeface.NORMAL);
                        if (cell.isSelected) {
                            dayView.setBackgroundColor(0x663F51B5);
                        }
                        if (cell.isSelectable) {
                            dayView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cellClicked(cell);
                                }
                            });
                        }
                    }
                    weekView.addView(dayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                }
                monthView.addView(weekView);
            }
            return monthView;
        }
    }
}
