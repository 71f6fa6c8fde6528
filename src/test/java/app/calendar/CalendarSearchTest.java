/*
 * Drives the journal, calendar and search screens under Robolectric against the app's database,
 * seeded with three entries in the default book and one in a second book. Each test picks a
 * toolbar action on the journal screen and builds the activity it asked to start from the captured
 * intent. It acts on that screen, then hands the outcome back to the journal, as a result for the
 * calendar and as a new intent for search, and checks which day page is shown. idleFor waits out
 * background database work by running the main looper and sleeping in turns. Static state is reset
 * around each test.
 */
package app.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.crypto.FontManager;
import app.journal.Book;
import app.journal.JournalDateAndSaved;
import app.journal.JournalEntry;
import app.journal.JournalEntryGroup;
import app.journal.Template;
import calendarmodel.CalendarEvent;
import content.EntryContent;
import converters.DateUtils2;
import inputs.InputData;
import mirario.diary.journal.R;
import time.TimeUtils;
import mirario.diary.journal.activity.date.CalendarActivity;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.db.AppDatabase;
import mirario.diary.journal.search.SearchActivity;

/** Going to a day from the calendar and from search results. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSearchTest {

    /**
     * Application Robolectric creates for each test; it is the context for preferences and the
     * database.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The controller is kept so tests can pause, resume and hand intents or results to the same
     * journal activity.
     */
    private ActivityController<JournalScreenActivity> journal;
    /**
     * The second book; its id is read only after saveBook has run.
     */
    private Book kitchen;

    @Before
    public void entriesOnThreeDays() throws Exception {
        // commit() writes synchronously, so both flags are already false when the journal activity
        // is built below.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run", false).putBoolean("onboard", false).commit();
        save("2024-03-05", "<p>A walk by the sea</p>");
        save("2024-03-09", "<p>The Sea was grey</p>");
        save("2024-03-12", "<p><span style=\"color:#ff0000;\">Rain</span> all day</p>");
        kitchen = new Book(null, "Kitchen", "#FF00FF00", TimeUtils.now(), 1);
        // The save runs on a worker thread and get() blocks until it ends, so kitchen.id is read
        // on the next line only after saveBook has returned.
        Executors.newSingleThreadExecutor().submit(() -> AppDatabase.getInstance(app).journalDao().saveBook(kitchen)).get();
        save(kitchen.id, "2024-03-07", "<p>Lemon tart</p>");
        // Static fields outlive a test in one JVM, so the book chosen in an earlier test is
        // cleared before this journal screen is built.
        JournalScreenActivity.selectedBookId = null;
        // setup() takes the activity through create, start and resume; idleFor(30) then gives its
        // loading about 30 rounds of 10 ms.
        journal = Robolectric.buildActivity(JournalScreenActivity.class).setup();
        idleFor(30);
    }

    /** Each test a new process: a new database and no books known yet. */
    @After
    public void newProcess() {
        // With a null instance, the next AppDatabase.getInstance builds a database again instead
        // of reusing this test's.
        AppDatabase.instance = null;
        FontManager.cachedItems = null;
    }

    @Test
    public void theCalendarMarksTheEntriesDaysAndOpensThePickedOne() {
        // The calendar opens on the month of the page shown: the one before today's.
        JournalScreenActivity screen = journal.get();
        screen.pagerAdapter.viewPager.setCurrentItem(screen.pagerAdapter.viewPager.getCurrentItem() - 1);
        idle();
        CalendarActivity calendar = openCalendar();
        List<String> marked = new ArrayList<>();
        // Marked days are collected in the order getEvents returns them; the assertion below
        // expects ascending days and only the default book's three, not the second book's entry.
        for (CalendarEvent event : calendar.calendarFragment.calendarView.getEvents()) {
            marked.add(DateUtils2.formatDate(event.day.getTime()));
        }
        assertEquals(Arrays.asList("2024-03-05", "2024-03-09", "2024-03-12"), marked);

        // Day cells are found by an Integer tag equal to their day of month; the tap must finish
        // the calendar with a result.
        calendar.calendarFragment.calendarView.findViewWithTag(9).performClick();
        assertTrue(calendar.isFinishing());
        assertEquals("2024-03-09", shown(calendar));

        // Months turn from January 2015, the first a moved entry may have, to five years on, and no day past that is taken.
        calendar = openCalendar();
        // The header is read by position: child 0 is the previous button, 1 the month title and 2
        // the next button.
        ViewGroup header = (ViewGroup) calendar.calendarFragment.calendarView.getChildAt(0);
        Button next = (Button) header.getChildAt(2);
        // Clicking until the button disables reaches the last month the calendar allows.
        while (next.isEnabled()) {
            next.performClick();
        }
        idleFor(20);
        // Worked case: if today is the 10th, last is the 10th five years on and end is that
        // month's length, say 30, so the 30th lies past the limit and the calendar must stay open;
        // only when today is itself the last day of its month does the tap finish it.
        Calendar last = Calendar.getInstance();
        last.add(Calendar.YEAR, 5);
        int end = last.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.calendarFragment.calendarView.findViewWithTag(end).performClick();
        assertEquals(last.get(Calendar.DAY_OF_MONTH) == end, calendar.isFinishing());

        Button previous = (Button) header.getChildAt(0);
        // Stepping back until disabled lands on the earliest month, whose title is checked next.
        while (previous.isEnabled()) {
            previous.performClick();
        }
        assertEquals("January 2015", ((TextView) header.getChildAt(1)).getText().toString());

        // Its Today action reads white on the dark toolbar.
        assertEquals(Color.WHITE, ((TextView) calendar.toolbar.findViewById(R.id.menu_today)).getCurrentTextColor());
        // The Today action must finish the calendar with today's date, which the journal then
        // shows.
        calendar.toolbar.getMenu().performIdentifierAction(R.id.menu_today, 0);
        assertEquals(DateUtils2.formatDate(new java.util.Date()), shown(calendar));
    }

    @Test
    public void aDayPickedUnderTheOtherBookOpensThatBookOnThatDay() {
        JournalScreenActivity screen = journal.get();
        screen.onUserInteraction();
        screen.pagerAdapter.viewPager.setCurrentItem(screen.pagerAdapter.viewPager.getCurrentItem() - 1);
        idle();
        // Left and shown again once, the journal builds its pages anew on the calendar's return, before its spinner turns.
        journal.pause().resume();
        idleFor(30);
        CalendarActivity calendar = openCalendar();
        // The toolbar spinner lists the books; position 1 is the second book saved in setup.
        Spinner books = calendar.findViewById(R.id.toolbar_spinner);
        assertEquals(View.VISIBLE, books.getVisibility());
        books.setSelection(1);
        idleFor(30);
        // Under that book only its single entry is marked.
        assertEquals(1, calendar.calendarFragment.calendarView.getEvents().size());

        calendar.calendarFragment.calendarView.findViewWithTag(7).performClick();
        assertEquals("2024-03-07", shown(calendar));
        // The journal's current page now belongs to the second book, and the assertion below
        // expects its pages to be just the picked day and today.
        assertEquals(kitchen.id, screen.pagerAdapter.primaryItem.selectedBookId);
        List<String> pages = new ArrayList<>();
        for (JournalDateAndSaved page : screen.pagerAdapter.journals) {
            pages.add(DateUtils2.formatDate(page.date));
        }
        assertEquals(Arrays.asList("2024-03-07", DateUtils2.formatDate(new java.util.Date())), pages);
    }

    @Test
    public void searchFindsAWrittenWordInEitherOrderAndOpensTheDayInItsBook() {
        journal.get().onUserInteraction();
        journal.get().optionsMenu.performIdentifierAction(R.id.menu_search, 0);
        idle();
        // SearchActivity is built from the intent the journal's search action started.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(journal.get()).getNextStartedActivity()).setup().get();
        idleFor(20);
        // Advancing the main looper's clock by a second runs work posted with a delay, which plain
        // idling leaves queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With no query, all four entries of both books are listed, newest first.
        assertEquals(Arrays.asList("2024-03-12", "2024-03-09", "2024-03-07", "2024-03-05"), dates(search));
        SearchView box = (SearchView) search.toolbar.getMenu().findItem(R.id.menu_item_search).getActionView();

        // The test expects a two-letter query to keep all four results.
        box.setQuery("se", false);
        idleFor(20);
        assertEquals(4, dates(search).size());
        // None of these words is in an entry's visible text, and span and color occur only inside
        // tags, so each must find nothing.
        for (String markup : new String[]{"type", "html", "span", "color"}) {
            box.setQuery(markup, false);
            idleFor(20);
            assertTrue(markup, dates(search).isEmpty());
        }
        // Lower-case rain finds the entry that writes Rain, so matching ignores case.
        box.setQuery("rain", false);
        idleFor(20);
        assertEquals(Arrays.asList("2024-03-12"), dates(search));
        box.setQuery("sea", false);
        idleFor(20);
        assertEquals(Arrays.asList("2024-03-09", "2024-03-05"), dates(search));
        // Menu item 1 is passed to the sort handler; dialog option 1 turns the order to oldest
        // first, as the next assertion shows.
        search.onSortClicked(search.toolbar.getMenu().getItem(1));
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        sort.getListView().performItemClick(null, 1, 1);
        idleFor(20);
        assertEquals(Arrays.asList("2024-03-05", "2024-03-09"), dates(search));
        // A submitted query with no match empties the list.
        box.setQuery("snow", true);
        idleFor(20);
        assertTrue(dates(search).isEmpty());

        box.setQuery("sea", true);
        // The submitted query's results arrive later, so they are polled for; the oldest-first
        // order chosen above still holds.
        awaitDates(search, "2024-03-05", "2024-03-09");
        // Result 1 in oldest-first order is the later of the two sea days.
        openResult(search, 1);
        assertEquals("2024-03-09", shownDate());

        box.setQuery("lemon", true);
        awaitDates(search, "2024-03-07");
        openResult(search, 0);
        // Opening the second book's entry sets the journal screen's static selected book to it.
        assertEquals(kitchen.id, JournalScreenActivity.selectedBookId);
        assertEquals("2024-03-07", shownDate());
    }

    /** Taps a search result and hands the intent it starts to the journal screen, as on return to it. */
    private void openResult(SearchActivity search, int position) {
        RecyclerView results = search.findViewById(R.id.search_result_pager);
        // A RecyclerView has no child views until measured and laid out; 320 by 800 pixels gives
        // room for the rows so getChildAt finds them.
        results.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 320, 800);
        results.getChildAt(position).performClick();
        // The journal is paused, given the search's started intent, then resumed, as when it comes
        // back to the front.
        journal.pause();
        journal.newIntent(shadowOf(search).getNextStartedActivity());
        journal.resume();
        idleFor(30);
    }

    /** Picks the toolbar's calendar action, starts the screen it asks for and lets its month load. */
    private CalendarActivity openCalendar() {
        journal.get().optionsMenu.performIdentifierAction(R.id.menu_calendar, 0);
        idle();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class,
                shadowOf(journal.get()).getNextStartedActivityForResult().intent).setup().get();
        idleFor(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return calendar;
    }

    /** Hands the calendar's result to the journal screen, as on return to it, and reads the page then shown. */
    private String shown(CalendarActivity calendar) {
        journal.pause();
        // The calendar's result code and data go to the journal's result handling before it
        // resumes; the code itself must be RESULT_OK.
        shadowOf(journal.get()).receiveResult(calendar.getIntent(), shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        journal.resume();
        idleFor(30);
        return shownDate();
    }

    /**
     * Reads the date of the page at the view pager's current index.
     */
    private String shownDate() {
        JournalScreenActivity screen = journal.get();
        return DateUtils2.formatDate(screen.pagerAdapter.journals.get(screen.pagerAdapter.viewPager.getCurrentItem()).date);
    }

    /** Runs the main thread's work until the results are these days, for at most five seconds. */
    private static void awaitDates(SearchActivity search, String... expected) {
        // At most 500 rounds of about 10 ms each, stopping early once the list matches; the final
        // assertion reports any difference.
        for (int i = 0; i < 500 && !dates(search).equals(Arrays.asList(expected)); i++) {
            idleFor(1);
        }
        assertEquals(Arrays.asList(expected), dates(search));
    }

    /**
     * One date string per result group, in the adapter's current list order.
     */
    private static List<String> dates(SearchActivity search) {
        List<String> dates = new ArrayList<>();
        for (JournalEntryGroup group : search.resultsAdapter.getCurrentList()) {
            dates.add(group.entry.getDateString());
        }
        return dates;
    }

    /** An entry of the default book, through the DAO the day page saves with, once the first template is there. */
    private void save(String date, String html) throws Exception {
        save(0L, date, html);
    }

    /**
     * Saves through templateDao on a worker thread, after the templates list has loaded.
     */
    private void save(long bookId, String date, String html) throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        AtomicReference<Template> first = new AtomicReference<>();
        // The observer makes the LiveData load; compareAndSet keeps the first template of the
        // first non-empty list and ignores later emissions, while an empty list leaves the value
        // null so the wait goes on.
        db.journalDao().getAllTemplates().observeForever(list -> first.compareAndSet(null, list.isEmpty() ? null : list.get(0)));
        // Waits up to 3000 rounds, about 30 seconds, for a template.
        for (int i = 0; i < 3000 && first.get() == null; i++) {
            idleFor(1);
        }
        JournalEntry entry = new JournalEntry();
        entry.setDate(date);
        entry.bookId = bookId;
        entry.templates.add(first.get());
        entry.userInputs.add(new ArrayList<InputData>(Arrays.asList(new EntryContent(html))));
        // get() blocks until the save ends, so the next save or the activity built afterwards sees
        // the row; a failure surfaces as ExecutionException.
        Executors.newSingleThreadExecutor().submit(() -> db.templateDao().saveEntry(entry, false, null, null, null)).get();
    }

    private static void idleFor(int rounds) {
        // Each round runs every main-looper task due now, then sleeps 10 ms of real time so worker
        // threads can post their results.
        for (int i = 0; i < rounds; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, failing the test.
                throw new AssertionError(e);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
