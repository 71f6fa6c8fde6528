package app.journal.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupMenu;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import app.crypto.FontManager;
import app.journal.JournalDao;
import app.journal.JournalEntry;
import app.journal.Template;
import blocks.TemplateBlockView;
import content.EntryContent;
import converters.DateUtils2;
import inputs.InputData;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.password.PasswordActivity;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.db.AppDatabase;

/**
 * The journal screen as a launcher opens it, past onboarding, with entries written through the
 * DAOs as the app keeps them. Static state is that of a new process.
 */
public final class DayPages {

    public final Application app = RuntimeEnvironment.getApplication();
    public ActivityController<JournalScreenActivity> controller;

    public DayPages() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("onboard", false).commit();
        JournalScreenActivity.selectedBookId = null;
        BillingActivity.hasPurchase = false;
        FontManager.cachedItems = null;
        AppDatabase.instance = null;
    }

    public static String today() {
        return DateUtils2.format(new Date());
    }

    /** The lock screen forwards to the journal, whose pages then load. */
    public JournalScreenActivity start() {
        JournalScreenActivity.selectedBookId = null;
        PasswordActivity lock = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        Intent journal = shadowOf(lock).getNextStartedActivity();
        assertEquals(JournalScreenActivity.class.getName(), journal.getComponent().getClassName());
        controller = Robolectric.buildActivity(JournalScreenActivity.class, journal).setup();
        settle();
        return controller.get();
    }

    /** Leaves the screen as the user does, and ends it. */
    public void leave() {
        controller.pause().stop().destroy();
        settle();
    }

    public JournalFragment page() {
        return controller.get().pagerAdapter.primaryItem;
    }

    public static String text(JournalFragment page, int card) {
        return ((TemplateBlockView) page.cardInputs.get(card).get(0)).editor.getText().toString();
    }

    public static void type(JournalFragment page, int card, String text) {
        ((TemplateBlockView) page.cardInputs.get(card).get(0)).editor.setText(text);
    }

    /** Opens the menu of a card; taps within a second of the last are ignored, so time passes first. */
    public void cardMenu(int card, int item) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        page().cardViews.get(card).findViewById(R.id.menu_card_template).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        settle();
    }

    public JournalDao entries() {
        return AppDatabase.getInstance(app).templateDao();
    }

    /** An entry of the default book with one card per template, each holding the given text. */
    public JournalEntry write(String date, List<Template> templates, String... html) {
        JournalEntry entry = new JournalEntry();
        entry.setDate(date);
        entry.bookId = 0L;
        for (int i = 0; i < html.length; i++) {
            entry.templates.add(templates.get(i));
            entry.userInputs.add(new ArrayList<InputData>(Arrays.asList(new EntryContent(html[i]))));
        }
        bg(() -> {
            entries().saveEntry(entry, false, null, null, null);
            return null;
        });
        return entry;
    }

    public JournalEntry write(String date, String html) {
        return write(date, Arrays.asList(freeWrite()), html);
    }

    /** The default template, which a new database gets on its own thread. */
    public Template freeWrite() {
        AtomicReference<List<Template>> seen = new AtomicReference<>();
        LiveData<List<Template>> templates = AppDatabase.getInstance(app).journalDao().getAllTemplates();
        Observer<List<Template>> observer = list -> {
            if (list != null && !list.isEmpty()) {
                seen.set(list);
            }
        };
        templates.observeForever(observer);
        for (int i = 0; i < 250 && seen.get() == null; i++) {
            idle(20);
        }
        templates.removeObserver(observer);
        return seen.get().get(0);
    }

    /** The stored text of the day's first card, marked when the entry is flagged deleted. */
    public String stored(String date, long bookId) {
        JournalEntry entry = bg(() -> entries().getEntry(date, bookId));
        if (entry == null) {
            return null;
        }
        String html = ((EntryContent) entry.userInputs.get(0).get(0)).html.trim();
        return Boolean.TRUE.equals(entry.deleted) ? "deleted " + html : html;
    }

    /** Room refuses the main thread, where Robolectric runs the test. */
    public static <T> T bg(Callable<T> call) {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper while the database threads finish their work. */
    public static void settle() {
        for (int i = 0; i < 60; i++) {
            idle(20);
        }
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
