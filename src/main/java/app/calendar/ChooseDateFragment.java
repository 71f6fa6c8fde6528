/*
 * Lets the user pick a day from a month calendar for one of several books and returns that day to
 * the calling activity. Once the view exists, the book comes from saved state or arguments. The
 * toolbar spinner is filled either from FontManager.cachedItems or when the book list LiveData
 * delivers, and then loadEvents queries the days that have entries in a date range.
 * PageChangeCallback turns each result into calendar events with emoji markers and up to three
 * theme-colored dots, and EventListUpdater merges them into the view. Paging forward or back loads
 * one more month, and picking another book reloads the whole range.
 */
package app.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.Observer;

import app.crypto.FontManager;
import app.crypto.AppUtils;
import app.crypto.IdListParcelable;
import app.journal.Book;
import app.journal.viewmodel.EntryPagingViewModel;
import app.journal.viewmodel.JournalViewModel;
import app.journal.viewmodel.JournalViewModelFactory;

import calendarexception.DateOutOfRangeException;
import calendarlistener.OnDayClickListener;
import calendarlistener.OnPageChangeListener;
import calendarmodel.CalendarEvent;

import com.applandeo.materialcalendarview.CalendarView;

import androidx.core.content.ContextCompat;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import journaldates.JournalDateDetail;
import app.journal.Template;
import journaldates.TemplateComparator;
import logging.Logger;
import converters.DateUtils2;

public class ChooseDateFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    /**
     * Page direction for a full reload around the current page; 1 and -1 load just the month after
     * or before it.
     */
    public static final int defaultMode = 0;
    public CalendarView calendarView;
    public List<Book> journals;
    /**
     * Counts spinner selection callbacks since the last programmatic selection. onItemSelected
     * reloads only when it is above zero, so the callback caused by setSelection in setupSpinner
     * does not repeat the load that follows it.
     */
    public int selectionCount;
    /**
     * Day shown when the calendar opens, as a yyyy-MM-dd string from arguments or saved state.
     */
    public String selectedDate;
    /**
     * Book whose entries are loaded and whose id goes back with the picked day; set from
     * arguments, saved state or the first book in the spinner.
     */
    public Long selectedBookId;
    public JournalViewModelFactory viewModelFactory;
    public EntryPagingViewModel viewModel;

    /**
     * One-shot observer for a single range query. It detaches on its first delivery, so a later
     * database change does not re-run this page's merge, and each loadEvents call registers a
     * fresh one.
     */
    public class PageChangeCallback implements Observer {
        /**
         * Kept so onChanged can remove this observer from the query it watches.
         */
        final LiveData liveData;
        final int color;
        CalendarView calendarView;
        /**
         * Copied from loadEvents; EventListUpdater uses it to choose between a forward merge, a
         * backward merge or a full replace.
         */
        int pageDirection;
        /**
         * First day of the queried range, formatted by DateUtils2; EventListUpdater measures its
         * keep window from it.
         */
        String pageDate;

        PageChangeCallback(LiveData liveData, int color, CalendarView calendarView, int pageDirection, String pageDate) {
            this.liveData = liveData;
            this.color = color;
            this.calendarView = calendarView;
            this.pageDirection = pageDirection;
            this.pageDate = pageDate;
        }

        @Override
        public void onChanged(Object value) {
            List<JournalDateDetail> journalDatesDetailed = (List<JournalDateDetail>) value;
            // A detached fragment has no context to draw dots with, so the result is dropped
            // before the observer is removed.
            if (getContext() == null) {
                Logger.log("ChooseDateFragment:onChanged context is null");
                return;
            }
            liveData.removeObserver(this);
            List<String> journalDates = new ArrayList<>();
            List markerEmojis = new ArrayList();
            List<IdListParcelable> colors = new ArrayList<>(); //of color id ints
            for (JournalDateDetail journal : journalDatesDetailed) {
                journalDates.add(journal.date);
                // The marker list comes from the day's emoji tags combined with its marker, and it
                // stays index-aligned with journalDates.
                markerEmojis.add(AppUtils.addMarkerEmoji(DateUtils2.toTags(journal.emoji), journal.marker));
                Collections.sort(journal.templates, new TemplateComparator());
                List<Template> templateList = journal.templates;
                // Every returned day must carry at least one template; an empty list stops the
                // whole update with an exception.
                if (templateList.isEmpty()) {
                    throw new IllegalStateException("this journal has no template! " + journal.date);
                }
                // one dot per template, all in the theme color
                List<Integer> colorIds = new ArrayList<>();
                for (Template t : templateList) {
                    colorIds.add(color);
                }
                colors.add(new IdListParcelable(colorIds));
            }
            if (journalDates.size() != colors.size()) {
                throw new IllegalStateException("journalDates and colors must be same size! " + journalDates.size() + " " + colors.size());
            }
            List<CalendarEvent> events = new ArrayList<>();
            for (int i = 0; i < journalDates.size(); i++) {
                Calendar calendar = Calendar.getInstance();
                // The stored date string is parsed back with DateUtils2, the same helper that
                // formatted the query bounds.
                calendar.setTime(DateUtils2.parseDate(journalDates.get(i)));
                List<Integer> intColors = colors.get(i).ids;
                List emoji = (List) markerEmojis.get(i);
                Integer[] dotColors = intColors.toArray(new Integer[0]);
                List<Drawable> dots = new ArrayList<>();
                Context context = getContext();
                // A drawing failure is logged and the day keeps whatever dots were made before it,
                // so the event is still added; a day with five templates gets three dots.
                try {
                    // at most three dots per day
                    for (int j = 0; j < dotColors.length && j < 3; j++) {
                        Drawable d = ContextCompat.getDrawable(context, R.drawable.dot);
                        AppUtils.setDrawableColor(d, dotColors[j]);
                        dots.add(d);
                    }
                } catch (Exception e) {
                    Logger.error(e, "drawing dots");
                }
                // The event carries the marker emojis and the dot drawables together as one pair.
                Pair<List, List<Drawable>> newpair = new Pair<List, List<Drawable>>(emoji, dots);
                CalendarEvent evt = new CalendarEvent(calendar, newpair);
                events.add(evt);
            }
            Runnable r = new EventListUpdater(this, events);
            // Posting hands the merge to the current thread's looper, so setEvents runs after this
            // LiveData dispatch returns rather than inside it.
            new Handler().post(r);
        }
    }

    /**
     * Builds a date range from the current page and pageDirection, then observes the selected
     * book's days with entries in that range.
     */
    public void loadEvents(CalendarView calendarView, final int pageDirection) {
        Date firstDate = null;
        Date endDate = null;
        if (pageDirection == defaultMode) {
            // A page in March gives firstDate Jan 25, a
            // week before Feb 1. It gives endDate May 7: a week past Mar 31, then one month on.
            Calendar calendar = calendarView.getCurrentPageDate();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            calendar.add(Calendar.DAY_OF_MONTH, -7);
            firstDate = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            calendar.add(Calendar.MONTH, 1);
            endDate = calendar.getTime();
        } else if (pageDirection == -1) { // go back one month
            Calendar calendar = calendarView.getCurrentPageDate();
            // The clone is taken before calendar is moved, so calendar2 still starts from the
            // page's own day.
            Calendar calendar2 = (Calendar) calendar.clone();
            // For a page in March this gives Feb 1 as firstDate and Feb 28 or 29 as endDate.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, -1);
            firstDate = calendar.getTime();
            calendar2.add(Calendar.MONTH, -1);
            calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate = calendar2.getTime();
        } else if (pageDirection == 1) { // month forward
            Calendar calendar = calendarView.getCurrentPageDate();
            Calendar calendar2 = (Calendar) calendar.clone();
            // For a page in March this gives Apr 1 as firstDate and Apr 30 as endDate.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
            firstDate = calendar.getTime();
            calendar2.add(Calendar.MONTH, 1);
            calendar2.set(Calendar.DAY_OF_MONTH, calendar2.getActualMaximum(Calendar.DAY_OF_MONTH)); // set date to the last day of this month
            endDate = calendar2.getTime();
        }
        // Every dot on every day uses the theme's colorPrimary, resolved once per load.
        int color = AppUtils.resolveThemeColor(R.attr.colorPrimary, getContext());
        String firstDateStr = DateUtils2.formatDate(firstDate);
        String endDateStr = DateUtils2.formatDate(endDate);
        // The DAO is reached through the static database on EntryPagingViewModel, not through this
        // fragment's viewModel instance.
        LiveData liveData = EntryPagingViewModel.database.journalEntryDao.observeDaysBetween(selectedBookId, firstDateStr, endDateStr);
        PageChangeCallback liveDataObserver = new PageChangeCallback(liveData, color, calendarView, pageDirection, firstDateStr);
        // Tied to the view lifecycle, so a query still waiting for its answer stops being observed
        // once the view is destroyed.
        liveData.observe(getViewLifecycleOwner(), liveDataObserver);
    }

    public void setupSpinner(List<Book> journals, Spinner spinner) {
        // A null or empty list leaves the spinner untouched and without this listener.
        if (journals == null || journals.isEmpty()) {
            return;
        }
        // The spinner is made visible only when there is a choice to make; otherwise its
        // visibility is left to the layout.
        if (journals.size() > 1) {
            spinner.setVisibility(View.VISIBLE);
        }
        this.journals = journals;
        AppUtils.setupSpinner(spinner, journals, getContext(), true, -1);
        // Selects the spinner row whose book id matches. If none matches, selectedBookId keeps its
        // value while the spinner stays on its default row.
        if (selectedBookId != null) {
            for (int i = 0; i < journals.size(); i++) {
                Book j = journals.get(i);
                Long identifier = j.id;

                if (selectedBookId.equals(identifier)) {
                    selectionCount = 0;
                    spinner.setSelection(i);
                    break;
                }
            }
        } else {
            if (!journals.isEmpty()) {
                // Without a chosen book, the first one is used.
                selectedBookId = journals.get(0).id;
            }
        }
        spinner.setOnItemSelectedListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The factory comes from the application's component holder and is reused in onViewCreated
        // for JournalViewModel.
        viewModelFactory = ((DiaryApplication) getActivity().getApplication()).appComponents.journalViewModelFactory.get();
        setHasOptionsMenu(true);
        viewModel = ViewModelProviders.of(this, viewModelFactory).get(EntryPagingViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        AppUtils.tintMenuIcons(getContext(), menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the reads in onCreateView and onViewCreated.
        outState.putLong("selectedBookId", selectedBookId);
        outState.putString("date", selectedDate);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, null);
        @SuppressLint("InflateParams") View view = inflater.inflate(R.layout.fragment_date, container, false);
        calendarView = view.findViewById(R.id.calendarView);
        // Saved state is read first; arguments are used only on a fresh start.
        if (savedInstanceState != null) {
            selectedDate = savedInstanceState.getString("date", null);
        } else {
            selectedDate = getArguments().getString("date");
        }

        //max is in years right now
        Calendar max = Calendar.getInstance();
        max.add(Calendar.YEAR, 5);
        // The earliest day is fixed, while the latest is five years from now.
        Calendar min = Calendar.getInstance();
        min.set(2015, Calendar.JANUARY, 1);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        Calendar date = Calendar.getInstance();

        // If the string does not parse, the error is logged and the calendar opens on today, the
        // value Calendar.getInstance already holds.
        try {
            date.setTime(dateFormat.parse(selectedDate));
        } catch (ParseException e) {
            Logger.error(e, e.toString());
        }
        try {
            // An out-of-range date is logged and not applied.
            calendarView.setDate(date);
        } catch (DateOutOfRangeException e) {
            Logger.error(e, "date out of range %s", date);
        }

        calendarView.setMinimumDate(min);
        calendarView.setMaximumDate(max);
        OnDayClickListener clickListener = new OnDayClickListener() {
            @Override
            public void onDayClick(CalendarEvent eventDay) {
                // The picked day goes back to the journal screen as the "today" item sends today.
                Activity activity = getActivity();
                Intent intent = new Intent();
                intent.putExtra("date", DateUtils2.formatDate(eventDay.day.getTime()));
                // The book id travels with the day, so the caller learns which book was chosen in
                // the spinner.
                intent.putExtra("selectedBookId", selectedBookId);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finishAfterTransition();
            }
        };
        calendarView.setOnDayClickListener(clickListener);

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // i indexes journals, the same list handed to AppUtils.setupSpinner.
        selectedBookId = journals.get(i).id;
        //            reset calendar on journal pick. not doing this on init startup
        if (selectionCount > 0) {
            loadEvents(calendarView, defaultMode);
        }
        selectionCount++;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paging forward loads only the month after the current page, and paging back only the
        // month before it; EventListUpdater merges those into what is already shown.
        OnPageChangeListener forward = new OnPageChangeListener() {
            @Override
            public void onPageChange() {
                loadEvents(calendarView, 1);
            }
        };
        OnPageChangeListener back = new OnPageChangeListener() {
            @Override
            public void onPageChange() {
                loadEvents(calendarView, -1);
            }
        };
        calendarView.setOnForwardPageChangeListener(forward);
        calendarView.setOnPreviousPageChangeListener(back);

        if (savedInstanceState != null) {
            // -1 marks a missing key, in which case selectedBookId keeps its value.
            long item = savedInstanceState.getLong("selectedBookId", -1);

            if (item != -1L) {
                selectedBookId = item;
            }
        } else {
            // Bundle.getLong returns 0 when the argument is absent.
            selectedBookId = getArguments().getLong("selectedBookId");
        }
        // The spinner lives in the activity's toolbar, not in this fragment's layout.
        Spinner spinner = getActivity().findViewById(R.id.toolbar_spinner);
        // With a cached book list, the spinner is filled and events are loaded at once; otherwise
        // SpinnerSetupObserver does both when the books arrive.
        if (FontManager.cachedItems != null) {
            setupSpinner(FontManager.cachedItems, spinner);
            loadEvents(calendarView, defaultMode);
        } else {
            JournalViewModel journalViewModel = ViewModelProviders.of(this, viewModelFactory).get(JournalViewModel.class);
            LiveData<List<Book>> liveData = journalViewModel.getBooks();
            Observer observer = new SpinnerSetupObserver(this, spinner);
            liveData.observe(getViewLifecycleOwner(), observer); //launches when load completes
        }
    }
}
