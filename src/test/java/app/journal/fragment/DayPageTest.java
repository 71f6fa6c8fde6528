/*
 * Tests the journal screen as a start from the launcher builds it, using DayPages to seed entries,
 * start and leave the screen, and type into cards. The pager holds one page for each saved day of
 * the selected book plus today, in date order. The tests check which page is current, what each
 * card shows and what is stored after leaving. Others drive the book spinner, touch swipes sent to
 * the window's decor view, options-menu toggles kept in default preferences, the restart path
 * taken when building the view-model factory throws, and the test actions that wipe data and set
 * flags.
 */
package app.journal.fragment;

import static app.journal.fragment.DayPages.bg;
import static app.journal.fragment.DayPages.settle;
import static app.journal.fragment.DayPages.text;
import static app.journal.fragment.DayPages.today;
import static app.journal.fragment.DayPages.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.jakewharton.processphoenix.ProcessPhoenix;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.journal.Book;
import app.journal.JournalEntry;
import app.journal.JournalTemplate;
import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.editor.EditEntryActivity;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.restart.RestartActivity;
import mirario.diary.journal.db.AppDatabase;
import time.TimeUtils;

/** The start from the launcher and the day pages of the journal screen. */
@RunWith(RobolectricTestRunner.class)
public class DayPageTest {

    private final DayPages pages = new DayPages();

    @After
    public void close() {
        pages.close();
    }
    /**
     * Field initializers run in declaration order, so pages must be declared above this line for
     * pages.app to be set.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(pages.app);

    @Test
    public void theStartShowsTodayAfterEachSavedDayAndItsWriteButtonOpensTheEditor() {
        pages.write("2024-03-07", "<p>Rain all day</p>");
        pages.write("2024-03-05", "<p>A walk by the sea</p>");
        JournalScreenActivity screen = pages.start();
        // Two saved days plus today make three pages, and today is last at index 2; the spinner
        // stays hidden here, while the two-book test below shows it.
        assertEquals(3, screen.pagerAdapter.getCount());
        assertEquals(2, screen.journalPager.getCurrentItem());
        JournalFragment todayPage = pages.page();
        assertEquals(today(), todayPage.name);
        assertTrue(todayPage.cardInputs.isEmpty());
        assertEquals(View.VISIBLE, todayPage.writeButton.getVisibility());
        assertEquals(View.GONE, screen.bookSpinner.getVisibility());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        todayPage.writeButton.performClick();
        settle();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditEntryActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the day's date in its ee_d extra.
        assertEquals(today(), editor.getStringExtra("ee_d"));

        // Page 1 is March 7 although it was written first, so pages follow the date rather than
        // the order of saving; a day with an entry hides its write button.
        screen.journalPager.setCurrentItem(1);
        settle();
        assertEquals("Rain all day", text(pages.page(), 0));
        assertEquals(View.GONE, pages.page().writeButton.getVisibility());
    }

    @Test
    public void anAnswerIsSavedWhenThePageIsLeftAndAPageOnlyLookedAtStaysAsItWas() {
        pages.write("2024-03-05", "<p>A walk by the sea</p>");
        pages.write(today(), "<p>Sun</p>");
        pages.start();
        type(pages.page(), 0, "Sun and wind");
        pages.leave();
        // Leaving the page saves the typed answer as new HTML with an ltr paragraph, while March
        // 5, never edited, keeps its exact stored text.
        assertEquals("<p dir=\"ltr\">Sun and wind</p>", pages.stored(today(), 0L));
        assertEquals("<p>A walk by the sea</p>", pages.stored("2024-03-05", 0L));

        pages.start();
        // A new start reads the saved answer back into the card.
        assertEquals("Sun and wind", text(pages.page(), 0));
    }

    @Test
    public void aDayWithMoreCardsThanSavedListsAndInputsOfAnUnknownTypeShowsItsTextAndEmptyCards() {
        JournalEntry entry = pages.write(today(), "<p>Sun</p>");
        bg(() -> {
            // Links the same template to the entry twice more, at orders 1 and 2, so the entry has
            // three cards.
            for (int order = 1; order <= 2; order++) {
                JournalTemplate link = new JournalTemplate();
                link.journalId = entry.id;
                link.templateId = entry.templates.get(0).id;
                link.displayOrder = order;
                pages.entries().saveInput(link);
            }
            // Replaces the stored inputs with one saved list: two inputs of type X, then a W input
            // holding the text.
            AppDatabase.getInstance(pages.app).getOpenHelper().getWritableDatabase().execSQL("UPDATE JournalEntry SET userInputs = ?",
                    new Object[]{"[[{\"type\":\"X\"},{\"type\":\"X\"},{\"type\":\"W\",\"html\":\"<p>Sun</p>\"}]]"});
            return null;
        });
        pages.start();
        // All three cards still show: the W text appears in card 0 and card 2 is empty.
        assertEquals(3, pages.page().cardInputs.size());
        assertEquals("Sun", text(pages.page(), 0));
        assertEquals("", text(pages.page(), 2));
    }

    @Test
    public void aSecondBookIsChosenInTheSpinnerAndOpensOnTheNextStart() {
        pages.freeWrite();
        Book travel = new Book(null, "Travel", "#FF00FF00", TimeUtils.now(), 1);
        bg(() -> {
            AppDatabase.getInstance(pages.app).journalDao().saveBook(travel);
            return null;
        });
        pages.write("2024-03-05", "<p>At home</p>");
        JournalScreenActivity screen = pages.start();
        assertEquals(View.VISIBLE, screen.bookSpinner.getVisibility());
        // The spinner shows with two books, and book 0 has two pages: March 5 and today.
        assertEquals(2, screen.pagerAdapter.getCount());

        // onUserInteraction is called first, as a real touch would be before a choice in the
        // spinner.
        screen.onUserInteraction();
        screen.bookSpinner.setSelection(1);
        settle();
        // Choosing Travel sets the static selected book and stores its id under last_book; Travel
        // has no entries, so only today's page remains.
        assertEquals(travel.id, JournalScreenActivity.selectedBookId);
        assertEquals((long) travel.id, prefs.getLong("last_book", -1L));
        assertEquals(1, screen.pagerAdapter.getCount());
        assertEquals(travel.id, pages.page().selectedBookId);

        pages.leave();
        // The next start restores Travel from last_book at spinner position 1.
        screen = pages.start();
        assertEquals(1, screen.bookSpinner.getSelectedItemPosition());
        assertEquals(travel.id, pages.page().selectedBookId);
    }

    @Test
    public void aSwipeToAnEarlierDayOpensNoEditorAndComingBackWithANewBookKeepsTheDay() {
        pages.write("2024-03-05", "<p>A walk by the sea</p>");
        pages.write("2024-03-07", "<p>Rain all day</p>");
        // Touch mode is on only around the swipe.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        JournalScreenActivity screen = pages.start();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // A rightward drag from x 60 to 300 moves from today back to March 7, and no started
        // activity may be the editor.
        swipe(screen, 60, 300);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        assertEquals("2024-03-07", pages.page().name);
        for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
            assertFalse(next.getComponent().getClassName().equals(EditEntryActivity.class.getName()));
        }

        // Stopping the screen, adding a book and starting it again shows the spinner on return,
        // while March 7 stays the current page.
        pages.controller.pause().stop();
        bg(() -> {
            AppDatabase.getInstance(pages.app).journalDao().saveBook(new Book(null, "Travel", "#FF00FF00", TimeUtils.now(), 1));
            return null;
        });
        pages.controller.restart().start().resume();
        settle();
        assertEquals(View.VISIBLE, screen.bookSpinner.getVisibility());
        assertEquals("2024-03-07", pages.page().name);
    }

    @Test
    public void aSwipeFromTheLeftEdgeOpensTheMenuOnlyWhenTheSettingAsks() {
        // Each setting gets its own start and leave; a drag that begins 2 px from the left edge
        // opens the drawer only when left_nav_bar is true.
        for (boolean setting : new boolean[]{false, true}) {
            prefs.edit().putBoolean("left_nav_bar", setting).commit();
            JournalScreenActivity screen = pages.start();
            swipe(screen, 2, 252);
            assertEquals(setting, screen.drawerLayout.isDrawerVisible(GravityCompat.START));
            pages.leave();
        }
    }

    /** A finger moved across the screen, at its middle, from one x to another. */
    private static void swipe(JournalScreenActivity screen, int fromX, int toX) {
        View decor = screen.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // All events share the down time t and y 300. Ten moves 10 ms apart go in equal x steps,
        // so 60 to 300 gives 84, 108 and on to 300, and the up comes at 120 ms.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        for (int step = 1; step <= 10; step++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, fromX + step * (toX - fromX) / 10, 300, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 300, 0));
        // A second of looper time lets the page or drawer animation run before settle handles the
        // remaining work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    @Test
    public void theMenuTogglesTheHeaderColourAndTheTheme() {
        JournalScreenActivity screen = pages.start();
        // The header colour preference starts true, and the menu item turns it off.
        assertTrue(prefs.getBoolean("head_clr", true));
        screen.optionsMenu.performIdentifierAction(R.id.menu_toggle_header, 0);
        settle();
        assertFalse(prefs.getBoolean("head_clr", true));

        File background = new File(pages.app.getDir("background", 0), "background.jpg");
        // The activity is read again from the controller here rather than from the earlier screen
        // reference.
        pages.controller.get().optionsMenu.performIdentifierAction(R.id.menu_toggle_theme, 0);
        settle();
        assertEquals(1, prefs.getInt("theme", 0));
        // The first-run setup runs again and puts the default background back.
        assertFalse(prefs.getBoolean("first_run", true));
        assertTrue(background.exists());
    }

    @Test
    public void aBrokenInstallOpensTheRestartScreenWhichRestartsTheApp() {
        ((DiaryApplication) pages.app).appComponents.journalViewModelFactoryProvider = () -> {
            throw new ClassCastException("another build's classes");
        };
        JournalScreenActivity screen = pages.start();
        assertTrue(screen.isFinishing());
        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());

        // The restart screen is built from that intent; its dialog shows restart_description, and
        // accepting it starts ProcessPhoenix from the application.
        org.robolectric.Robolectric.buildActivity(RestartActivity.class, restart).setup();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pages.app.getString(R.string.restart_description),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(pages.app).getNextStartedActivity()) != null; ) {
            started.add(next.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(ProcessPhoenix.class.getName()));
    }

    @Test
    public void theTestMenuWipesTheDiaryBackToItsDefaultsAndSetsItsFlags() {
        pages.write("2024-03-05", "<p>A walk by the sea</p>");
        JournalScreenActivity screen = pages.start();
        // onDeleteAllData removes the March 5 entry and restores the defaults: the Free write
        // template and a book with the my_journal name at id 0.
        screen.onDeleteAllData(null);
        settle();
        assertNull(pages.stored("2024-03-05", 0L));
        assertEquals("Free write", pages.freeWrite().name);
        assertEquals(Long.valueOf(0), bg(() -> AppDatabase.getInstance(pages.app).journalDao()
                .findBookByName(pages.app.getString(R.string.my_journal))).id);

        // Both calls take a null view and set the user_engaged and ob_prem flags.
        screen.onUserEngaged(null);
        screen.onEnableOnboarding(null);
        assertTrue(prefs.getBoolean("user_engaged", false));
        assertTrue(prefs.getBoolean("ob_prem", false));
    }
}
