/*
 * Drives the Books screen the way a user reaches it: the journal screen is started, its drawer's
 * Books item is picked, and BooksActivity is built from the intent that item started. Each test
 * begins with onboarding preferences set and no purchase, and ends by clearing the static database
 * and font caches. Helpers click rows, menu items and dialog buttons, then pump the main looper,
 * often with short real sleeps so work done off the main thread can post back.
 */
package app.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import app.crypto.FontManager;
import app.journal.BookRef;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.books.BooksActivity;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.password.PasswordActivity;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.db.AppDatabase;
import mirario.diary.journal.premium.PremiumActivity;

/** The drawer's Books screen: more books for a purchase, each book's menu, its order and its shortcut. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pastOnboardingUnpaid() {
        // commit writes synchronously, so the values are in place before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run", false).putBoolean("onboard", false).commit();
        // The flag is static and outlives a test, so it is cleared before each one.
        BillingActivity.hasPurchase = false;
    }

    /** Each test a new process: a new database and no books known yet. */
    @After
    public void newProcess() {
        AppDatabase.instance = null;
        FontManager.cachedItems = null;
    }

    @Test
    public void paidBooksAreAddedRenamedRecolouredDraggedAndDeletedWithTheirEntries() {
        JournalScreenActivity journal = start();
        // Without a purchase the drawer's Books item leads to the premium screen instead.
        assertEquals(PremiumActivity.class.getName(), drawerBooks(journal).getComponent().getClassName());
        SupportSQLiteDatabase db = AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase();
        // An entry in book 0 is written straight to the table; the row's entry count and the
        // deleted flag checked at the end both come from it.
        db.execSQL("INSERT INTO JournalEntry (book_id, date, userInputs) VALUES (0, '2024-03-05', '[]')");

        BillingActivity.applyPurchaseState(journal, true, "mirario_lifetime", "GPA.1");
        BooksFragment books = openBooks(journal);
        // The first book's menu offers no delete.
        assertFalse(menu(books, 0).getMenu().findItem(R.id.menu_img_delete).isVisible());
        addBook(books, "Travel");
        addBook(books, "Work");
        // The blank name adds no book: the list checked below holds only three names.
        addBook(books, " ");
        assertEquals("1 " + app.getString(R.string.journal_entries), ((TextView) row(books, 0).findViewById(R.id.entries)).getText().toString());

        pick(books, 1, R.id.menu_img_edit);
        // Renames the second book from Travel to Trips and picks the eighth colour, which the
        // saved book then holds as COLORS[7].
        fillIn("Trips", 7);
        assertEquals(Arrays.asList("My Journal", "Trips", "Work"), names(books));
        assertEquals(BooksFragment.COLORS[7], books.adapter.books.get(1).book.color);

        // The first book's handle is dragged below the third.
        View handle = row(books, 0).findViewById(R.id.menuButton);
        float x = handle.getLeft() + 5;
        float y = handle.getTop() + 5;
        // The target lies two row heights and 4 pixels below the touch, past the third row.
        float to = y + 2 * row(books, 0).getHeight() + 4;
        RecyclerView list = books.getView().findViewById(R.id.books_list);
        long time = SystemClock.uptimeMillis();
        // A small move starts the drag before the long move to the target; each event's action is
        // stored as a float and cast back.
        for (float[] event : new float[][]{{MotionEvent.ACTION_DOWN, y}, {MotionEvent.ACTION_MOVE, y + 1}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, (int) event[0], x, event[1], 0));
        }
        // Advancing the looper clock a second lets scheduled steps of the drag run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleFor(50);
        assertEquals(Arrays.asList("Trips", "Work", "My Journal"), names(books));

        // After the drag, My Journal sits at index 2 and is deleted from there.
        pick(books, 2, R.id.menu_img_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(50);
        assertEquals(Arrays.asList("Trips", "Work"), names(books));
        try (Cursor entry = db.query("SELECT deleted FROM JournalEntry WHERE book_id = 0")) {
            assertTrue(entry.moveToFirst());
            // The entry stays in the table, marked deleted, rather than being removed.
            assertEquals(1, entry.getInt(0));
        }
    }

    @Test
    public void aBookPinnedToTheHomeScreenOpensTheLockScreenOnThatBook() {
        JournalScreenActivity journal = start();
        BillingActivity.applyPurchaseState(journal, true, "mirario_lifetime", "GPA.1");
        BooksFragment books = openBooks(journal);
        addBook(books, "Travel");

        // Robolectric's ShortcutManager keeps the pinned shortcut so it can be read back.
        pick(books, 1, R.id.menu_add_widget);
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Travel", pinned.get(0).getShortLabel().toString());
        Intent open = pinned.get(0).getIntent();
        assertEquals(PasswordActivity.class.getName(), open.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison.
        assertEquals(books.adapter.books.get(1).book.id.longValue(), open.getLongExtra("e_bid", -1L));
    }

    private static JournalScreenActivity start() {
        // The static selection is cleared so a book chosen in an earlier test does not carry over.
        JournalScreenActivity.selectedBookId = null;
        JournalScreenActivity screen = Robolectric.buildActivity(JournalScreenActivity.class).setup().get();
        idleFor(30);
        return screen;
    }

    private static Intent drawerBooks(JournalScreenActivity screen) {
        // false skips the drawer animation.
        screen.drawerLayout.openDrawer(GravityCompat.START, false);
        screen.navigationView.getMenu().performIdentifierAction(R.id.nav_books, 0);
        screen.drawerLayout.closeDrawer(GravityCompat.START, false);
        idle();
        // getNextStartedActivity returns the intent and removes it from Robolectric's record of
        // started activities.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens Books from the drawer; the store's own answer there is unpaid, so the purchase is set again. */
    private static BooksFragment openBooks(JournalScreenActivity journal) {
        Intent intent = drawerBooks(journal);
        assertEquals(BooksActivity.class.getName(), intent.getComponent().getClassName());
        BooksActivity activity = Robolectric.buildActivity(BooksActivity.class, intent).setup().get();
        idleFor(50);
        BillingActivity.applyPurchaseState(activity, true, "mirario_lifetime", "GPA.1");
        return activity.booksFragment;
    }

    private static void addBook(BooksFragment books, String name) {
        books.getView().findViewById(R.id.add_book).performClick();
        idle();
        fillIn(name, -1);
    }

    /** Names the book in the open dialog, picks the colour at index unless -1, and saves. */
    private static void fillIn(String name, int color) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.book_name)).setText(name);
        RadioGroup colors = dialog.findViewById(R.id.book_colors);
        if (color >= 0) {
            // The RadioGroup is checked by the id of the child at that index.
            colors.check(colors.getChildAt(color).getId());
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(50);
    }

    private static View row(BooksFragment books, int index) {
        // getChildAt counts laid-out child views, not adapter positions.
        return ((RecyclerView) books.getView().findViewById(R.id.books_list)).getChildAt(index);
    }

    private static PopupMenu menu(BooksFragment books, int index) {
        row(books, index).findViewById(R.id.container).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void pick(BooksFragment books, int index, int item) {
        PopupMenu popup = menu(books, index);
        // The listener is called directly with the menu item, since the shown popup is not clicked
        // through.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    private static List<String> names(BooksFragment books) {
        List<String> names = new ArrayList<>();
        for (BookRef book : books.adapter.books) {
            names.add(book.book.name);
        }
        return names;
    }

    private static void idleFor(int rounds) {
        // Each round runs the main looper's due tasks, then sleeps 10 ms of real time, so 50
        // rounds wait about half a second for background work to post its results.
        for (int i = 0; i < rounds; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test.
                throw new AssertionError(e);
            }
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
