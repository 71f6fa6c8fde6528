/*
 * Tests the diary database through its DAOs and its sync content provider under Robolectric. Each
 * test opens the shared database with AppDatabase.getInstance, waits for the default templates to
 * appear and keeps the first one as freeWrite. Teardown closes the database and nulls the static
 * instance field. The helpers entry and save build a one-card entry from freeWrite and an HTML
 * string, and save it off the main thread through bg. await drives LiveData queries by idling the
 * main looper until a value passes a check.
 */
package mirario.diary.journal.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.room.paging.LimitOffsetDataSource;

import com.jakewharton.threetenabp.AndroidThreeTen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import app.journal.Book;
import app.journal.EntryMarker;
import app.journal.JournalDao;
import app.journal.JournalDateAndSaved;
import app.journal.JournalDao3;
import app.journal.JournalEntry;
import app.journal.JournalEntryGroup;
import app.journal.Template;
import app.journal.TemplateHolder;
import app.journal.TemplateWithInfo;
import content.EntryContent;
import converters.DateUtils2;
import inputs.InputData;
import mirario.diary.journal.sync.provider.DataContract;
import time.TimeUtils;

/**
 * The diary database as the app opens it: its first contents, the day entries its DAOs save and
 * read, search, the sync provider and the rules of its tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private AppDatabase db;
    private JournalDao entries;
    private JournalDao3 books;
    /**
     * The first template the database lists once it is open; every entry these tests build gets it
     * as its only card.
     */
    private Template freeWrite;

    @Before
    public void openAsOnFirstStart() {
        // ThreeTenABP has to be initialised before its time types are used, so this runs before
        // the database is opened.
        AndroidThreeTen.init(app);
        // Going by how the tests use them, entries saves and reads day entries, and books lists
        // books and templates.
        db = AppDatabase.getInstance(app);
        entries = db.templateDao();
        books = db.journalDao();
        // The default data goes in on its own thread once the database file is created.
        await(books.getAllTemplates(), templates -> !templates.isEmpty());
        // The first wait already saw a non-empty list, so this one accepts any list; index 0 is
        // the template that the helper entries use.
        freeWrite = await(books.getAllTemplates(), templates -> true).get(0);
    }

    @After
    public void close() {
        db.close();
        // Nulling the shared static field after close leaves no reference to the closed database
        // for the next test's setup.
        AppDatabase.instance = null;
    }

    @Test
    public void aNewInstallHasTheDefaultBookAndTemplate() {
        List<Book> all = await(books.getAllBooks(), list -> !list.isEmpty());
        assertEquals(1, all.size());
        assertEquals(Long.valueOf(0), all.get(0).id);
        assertEquals("My Journal", all.get(0).name);
        assertEquals("Free write", freeWrite.name);
        assertEquals("W", freeWrite.items2.items.get(0).type);
        // Template 0 is the default one; its info row carries the colour that the assertion
        // checks.
        TemplateWithInfo withInfo = await(books.observeTemplate(0L), template -> true);
        assertEquals("#FFFF2ECB", withInfo.singleTemplateInfo().color);
    }

    @Test
    public void anEntryIsSavedReadUpdatedAndListedByDate() {
        // The later date is saved first, so the date listing below can only pass if it comes back
        // ordered by date and not by insertion.
        JournalEntry later = save("2024-03-07", 0L, "<p>Rain all day</p>");
        JournalEntry entry = save("2024-03-05", 0L, "<p>A walk by the sea</p>");

        JournalEntryGroup group = await(entries.observeMeta("2024-03-05", 0L), day -> day != null);
        assertEquals(entry.id, group.entry.id);
        assertEquals("<p>A walk by the sea</p>", html(group.entry));
        // sortedTemplates gives the entry's cards in order; the only card here is freeWrite.
        TemplateHolder card = group.sortedTemplates().get(0);
        assertEquals("Free write", card.singleTemplate().template.name);

        // A second save for the same day and book writes over the same row.
        JournalEntry edited = save("2024-03-05", 0L, "<p>A long walk by the sea</p>");
        assertEquals(entry.id, edited.id);
        // getEntry is a plain query, and Room rejects plain queries on the main thread, so it goes
        // through bg.
        assertEquals("<p>A long walk by the sea</p>", html(bg(() -> entries.getEntry("2024-03-05", 0L))));

        // The check waits for exactly two rows, for the 5th and the 7th; if the edit had added a
        // third row, the wait would time out.
        List<JournalDateAndSaved> listed = await(entries.getDatesSaved(0L), list -> list.size() == 2);
        assertEquals(Arrays.asList("2024-03-05", "2024-03-07"),
                Arrays.asList(DateUtils2.format(listed.get(0).date), DateUtils2.format(listed.get(1).date)));
    }

    @Test
    public void searchFindsAnEntryByAWordInIt() {
        JournalEntry entry = save("2024-03-05", 0L, "<p>A walk by the sea</p>");
        save("2024-03-06", 0L, "<p>Rain all day</p>");

        // The factory's source is cast to Room's LimitOffsetDataSource, and one page of up to 20
        // rows is loaded directly on a background thread.
        List<JournalEntryGroup> found = bg(() -> ((LimitOffsetDataSource<JournalEntryGroup>)
                entries.getPagedSearchResults("sea", "sea", 0).create()).loadRange(0, 20));
        assertEquals(1, found.size());
        assertEquals(entry.id, found.get(0).entry.id);
        // templates holds the found entry's single card.
        assertEquals(1, found.get(0).templates.size());
        // A word that appears in neither entry gives an empty page.
        assertTrue(bg(() -> ((LimitOffsetDataSource<JournalEntryGroup>)
                entries.getPagedSearchResults("snow", "snow", 0).create()).loadRange(0, 20)).isEmpty());
    }

    @Test
    public void theSyncProviderAnswersOnEachTable() throws Exception {
        JournalEntry entry = save("2024-03-05", 0L, "<p>A walk by the sea</p>");
        // The single-row URI is the table's content URI with the entry's id appended as the last
        // path segment.
        Uri entryUri = DataContract.JournalEntriesColumns.CONTENT_URI.buildUpon().appendPath(String.valueOf(entry.id)).build();
        try (Cursor cursor = app.getContentResolver().query(entryUri, new String[]{"date"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The date column reads back as the same yyyy-MM-dd string the entry was saved with.
            assertEquals("2024-03-05", cursor.getString(0));
        }
        try (Cursor cursor = app.getContentResolver().query(DataContract.BookColumns.CONTENT_URI, new String[]{"name"}, null, null, null)) {
            // Only the default book exists, so the book table yields exactly one row.
            assertEquals(1, cursor.getCount());
        }

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(DataContract.JournalImagesColumns.CONTENT_URI)
                .withValue("journal_id", entry.id).withValue("path", "img_1.jpg").withValue("display_order", 0).build());
        batch.add(ContentProviderOperation.newInsert(DataContract.JournalImagesColumns.CONTENT_URI)
                .withValue("journal_id", 999).withValue("path", "img_2.jpg").withValue("display_order", 0).build());
        // The second image names no entry, so neither is stored.
        assertThrows(RuntimeException.class, () -> app.getContentResolver().applyBatch("mirario.diary.journal.sync", batch));
        assertTrue(bg(() -> entries.getItems(entry.id)).isEmpty());

        // With the bad insert removed, the same batch succeeds, and the image's path comes back in
        // the label field.
        batch.remove(1);
        app.getContentResolver().applyBatch("mirario.diary.journal.sync", batch);
        assertEquals("img_1.jpg", bg(() -> entries.getItems(entry.id)).get(0).label);
    }

    @Test
    public void oneEntryABookADayAndABooksEntriesGoWithIt() {
        JournalEntry entry = save("2024-03-05", 0L, "<p>A walk by the sea</p>");
        JournalEntry again = entry("2024-03-05", 0L, "<p>Another</p>");
        // An unsaved entry object for a day and book that already have an entry still gets -1 from
        // findEntryId.
        assertEquals(-1L, (long) bg(() -> entries.findEntryId(again)));

        // The id starts null; the lines below rely on saveBook having set travel.id.
        Book travel = new Book(null, "Travel", "#FF00FF00", TimeUtils.now(), 1);
        bg(() -> books.saveBook(travel));
        JournalEntry trip = save("2024-03-05", travel.id, "<p>The station</p>");
        // An image row tied to the trip entry, so that removing the book can be checked against
        // images as well.
        EntryMarker image = new EntryMarker();
        image.markerId = trip.id;
        image.label = "img_1.jpg";
        image.order = 0;
        bg(() -> entries.updateMarkers(trip.id, image));

        // Deleting a book in the app flags it and its entries, so that sync passes it on.
        bg(() -> books.updateBook(bookNamed("Travel")));
        // Flagged books drop out of getAllBooks, which leaves only the default book.
        assertEquals(1, await(books.getAllBooks(), list -> list.size() == 1).size());
        assertTrue(bg(() -> entries.getEntry("2024-03-05", travel.id)).deleted);
        // deleted may be null for an unflagged entry, so the check compares with Boolean.TRUE
        // instead of unboxing.
        assertFalse(Boolean.TRUE.equals(bg(() -> entries.getEntry("2024-03-05", 0L)).deleted));

        // Removing the book's row takes its entries, their cards and their images with it.
        bg(() -> books.deleteBooks());
        // A null from getEntry means the row itself is gone, not just flagged.
        assertNull(bg(() -> entries.getEntry("2024-03-05", travel.id)));
        assertTrue(bg(() -> entries.getItems(trip.id)).isEmpty());
        assertTrue(bg(() -> entries.getInputs(entry.id)).isEmpty());
    }

    /**
     * Loads the book by name and sets its deleted flag in memory only; the caller stores the
     * change through updateBook.
     */
    private Book bookNamed(String name) {
        Book book = bg(() -> books.findBookByName(name));
        book.deleted = true;
        return book;
    }

    /**
     * Builds an unsaved entry with freeWrite as its one card and one EntryContent holding the
     * HTML; userInputs.get(0) is the first card's input list, which is where html() reads it.
     */
    private JournalEntry entry(String date, Long bookId, String html) {
        JournalEntry entry = new JournalEntry();
        entry.setDate(date);
        entry.bookId = bookId;
        entry.templates.add(freeWrite);
        entry.userInputs.add(new ArrayList<InputData>(Arrays.asList(new EntryContent(html))));
        return entry;
    }

    /**
     * Returns the same object it saved; the tests compare its id afterwards, so they rely on
     * saveEntry filling entry.id in.
     */
    private JournalEntry save(String date, Long bookId, String html) {
        JournalEntry entry = entry(date, bookId, html);
        bg(() -> entries.saveEntry(entry, false, null, null, null));
        return entry;
    }

    private static String html(JournalEntry entry) {
        return ((EntryContent) entry.userInputs.get(0).get(0)).html;
    }

    /** Room refuses the main thread, where Robolectric runs the test. */
    private static <T> T bg(Callable<T> call) {
        try {
            // Each call gets a new single-thread executor; get blocks until the call finishes, and
            // any failure arrives as an exception that is rethrown as an AssertionError.
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Overload for calls with no result; it wraps the Runnable as a Callable that returns null.
     */
    private static void bg(Runnable run) {
        bg(() -> {
            run.run();
            return null;
        });
    }

    /** The first value the live query gives that passes the check, within five seconds. */
    private static <T> T await(LiveData<T> live, Predicate<T> check) {
        AtomicReference<T> seen = new AtomicReference<>();
        Observer<T> observer = value -> {
            // Null values are skipped, so a query that first emits null keeps waiting.
            if (value != null && check.test(value)) {
                seen.set(value);
            }
        };
        live.observeForever(observer);
        // 500 rounds of 10 ms make the five seconds; each round runs queued main-looper tasks so
        // that values posted from Room's threads reach the observer.
        for (int i = 0; i < 500 && seen.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The observer is removed whether or not a value came, so the live query stops reporting
        // after the wait.
        live.removeObserver(observer);
        if (seen.get() == null) {
            throw new AssertionError("no such value from " + live);
        }
        return seen.get();
    }
}
