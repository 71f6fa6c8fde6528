/*
 * Drives JournalScreenActivity under Robolectric through its drawer, covering the rate dialog, the
 * feedback dialog and the review prompt that fires as pages load. Each test starts past onboarding
 * with a FakeReviewManager, builds the activity through start, which polls until the pager adapter
 * exists, and acts through drawerItem, rate, confirm and sendFeedback, draining the main looper
 * after each step. Entries go straight into the database with SQL, and its singleton is closed and
 * cleared after every test. Results are read from started intents, shared preferences and the
 * values and events that the FirebaseDatabase and FirebaseAnalytics instances collect.
 */
package feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.common.widgets.FlexibleRatingBar;
import mirario.diary.journal.db.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.OffsetDateTime;

/** Rating the app and sending feedback from the drawer, and the in-app review prompt. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Milliseconds in one day, held as a long so that days * DAY is computed in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void pastOnboarding() {
        // Marks the first run and onboarding as done, so start lands on the journal screen.
        prefs.edit().putBoolean("first_run", false).putBoolean("onboard", false).commit();
        // The fake review flow completes without Play services, which lets each prompt be counted.
        JournalScreenActivity.reviewManager = new FakeReviewManager(app);
    }

    /** The entries written here stay in this test's database. */
    @After
    public void closeDatabase() {
        AppDatabase.getInstance(app).close();
        // Clearing the field makes the next getInstance build a new database and not return the
        // closed one.
        AppDatabase.instance = null;
    }

    @Test
    public void highRatingsGoToTheStoreAndLowOnesToFeedback() {
        JournalScreenActivity screen = start();
        // Five stars lead to a store prompt; confirming it starts a market intent for the app's
        // package.
        rate(screen, 5f);
        confirm(latestDialog());
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=mirario.diary.journal", store.getDataString());

        // Two stars show a dialog asking for the user's opinion instead, and confirming it opens a
        // mailto intent to the app's address.
        rate(screen, 2f);
        AlertDialog askFeedback = latestDialog();
        assertEquals(screen.getString(R.string.your_opinion),
                ((TextView) askFeedback.findViewById(android.R.id.message)).getText().toString());
        confirm(askFeedback);
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(screen.getString(R.string.email), mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void feedbackWithNoMailAppReachesTheCrashReporterUnlessEmptyOrTest() {
        // With activity checks on, starting an intent that nothing resolves throws, so the mailto
        // route fails and the feedback must go to the database.
        shadowOf(app).checkActivities(true);
        JournalScreenActivity screen = start();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        // Values left by earlier tests in the same process are cleared, so the counts below start
        // from zero.
        database.values.clear();
        sendFeedback(screen, "  ", "me@example.com");
        sendFeedback(screen, "Test", "me@example.com");
        // Whitespace-only text and the text Test are both dropped without sending.
        assertTrue(database.values.isEmpty());

        // The surrounding spaces here show that text and address are trimmed before sending.
        sendFeedback(screen, " The font is too small ", " me@example.com ");
        assertEquals(1, database.values.size());
        String sent = (String) new ArrayList<>(database.values.values()).get(0);
        // In order, the sent line holds e: with the address, an empty p:, d: starting with
        // 1.4.0(16), i:, and m: with the trimmed text.
        assertTrue(sent, sent.matches("e: me@example\\.com p:  d: 1\\.4\\.0\\(16\\)\\S+ .+ i: .+ m: The font is too small"));
    }

    @Test
    public void theReviewPromptWaitsForFiveEntriesTheInstallAgeAndTheLastPrompt() {
        // Six days of age is enough, as the next start shows, so here only the four entries hold
        // the prompt back.
        installedDaysAgo(6);
        addEntries(4);
        start();
        assertEquals(0, prefs.getInt("rev_reqs", 0));

        // The fifth entry reaches the threshold of five.
        addEntries(1);
        start();
        // A start with a remembered book loads the pages twice, and each load may ask for a review.
        int asked = prefs.getInt("rev_reqs", 0);
        assertTrue(asked > 0);
        assertNotNull(prefs.getString("last_rev", null));

        // The next prompt waits fifteen days since the last one.
        installedDaysAgo(25);
        start();
        // The count stays the same because last_rev was just written, even though the install is
        // now 25 days old.
        assertEquals(asked, prefs.getInt("rev_reqs", 0));
        // Moving the last prompt back 16 days, past the 15-day wait, lets the next start prompt
        // again.
        prefs.edit().putString("last_rev", OffsetDateTime.now().minusDays(16).toString()).commit();
        start();
        assertTrue(prefs.getInt("rev_reqs", 0) > asked);
        // Each counted request also logs one ia_review_done analytics event, so the two totals
        // must match.
        assertEquals(prefs.getInt("rev_reqs", 0), FirebaseAnalytics.getInstance(app).events.stream().filter(e -> e.first.equals("ia_review_done")).count());
    }

    private void installedDaysAgo(int days) {
        // Edits the package info that Robolectric returns for this app, so the activity reads the
        // chosen install time.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.firstInstallTime = System.currentTimeMillis() - days * DAY;
        info.lastUpdateTime = info.firstInstallTime;
    }

    /** Starts the screen as in a new process, where no book is selected yet. */
    private static JournalScreenActivity start() {
        // selectedBookId is static, so a value left by an earlier start would otherwise carry
        // over.
        JournalScreenActivity.selectedBookId = null;
        JournalScreenActivity screen = Robolectric.buildActivity(JournalScreenActivity.class).setup().get();
        // The pages are loaded on a database thread; the review prompt is decided as they arrive.
        for (int i = 0; i < 500 && screen.pagerAdapter == null; i++) {
            // At most 500 rounds of 10 ms, about five seconds; each round runs the main-looper
            // tasks that the database thread posted back.
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more drain runs whatever was posted after the adapter appeared.
        idle();
        return screen;
    }

    /** Picks the drawer item; the drawer then closes, without its animation, which nothing draws here. */
    private static void drawerItem(JournalScreenActivity screen, int id) {
        screen.drawerLayout.openDrawer(GravityCompat.START, false);
        assertTrue(screen.navigationView.getMenu().findItem(id).isVisible());
        screen.navigationView.getMenu().performIdentifierAction(id, 0);
        screen.drawerLayout.closeDrawer(GravityCompat.START, false);
        idle();
    }

    private static void rate(JournalScreenActivity screen, float stars) {
        drawerItem(screen, R.id.nav_rate);
        // The rate dialog is a DialogFragment tagged ask_rate, and its AlertDialog holds the
        // rating bar.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ask_rate")).getDialog();
        FlexibleRatingBar bar = dialog.findViewById(R.id.feedback_rating);
        // The stars are drawn shrunk by the stroke that outlines them.
        assertTrue(bar.strokeWidth > 0);
        assertEquals(bar.strokeWidth, bar.outlinePaint.getStrokeWidth(), 0f);
        bar.setRating(stars);
        confirm(dialog);
    }

    private static void confirm(AlertDialog dialog) {
        // Draining after the click lets its posted work, such as starting an activity or showing
        // the next dialog, finish before the test checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void sendFeedback(JournalScreenActivity screen, String text, String email) {
        drawerItem(screen, R.id.nav_feedback);
        FeedbackBadDialog dialog = (FeedbackBadDialog) screen.getSupportFragmentManager().findFragmentByTag("feedback_bad");
        ((EditText) dialog.getDialog().findViewById(R.id.feedback_edit_text)).setText(text);
        ((EditText) dialog.getDialog().findViewById(R.id.contact_edit_text)).setText(email);
        // The feedback layout has its own positive button view, separate from the AlertDialog
        // button that confirm clicks.
        dialog.getDialog().findViewById(R.id.button_positive).performClick();
        idle();
    }

    /** Entries of the default book, which a new database gets on its own thread, on days after the last one added. */
    private void addEntries(int count) {
        // Rows are inserted with plain SQL on the open helper's writable database.
        SupportSQLiteDatabase db = AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase();
        try {
            // The work runs on another thread and get blocks until it ends; a failure inside
            // arrives wrapped and becomes an AssertionError.
            Executors.newSingleThreadExecutor().submit(() -> {
                // Polls every 10 ms until the default book with id 0 exists, since the new entries
                // point at it.
                while (true) {
                    try (Cursor book = db.query("SELECT id FROM Book WHERE id = 0")) {
                        if (book.moveToFirst()) {
                            break;
                        }
                    }
                    Thread.sleep(10);
                }
                for (int i = 0; i < count; i++) {
                    // COUNT(*) counts every existing entry across all books, so an empty table
                    // gives the first row the day after the base and the second row two days
                    // after, one new day per insert.
                    db.execSQL(
                            "INSERT INTO JournalEntry (book_id, date, userInputs) SELECT 0, date('2024-03-01', '+' || COUNT(*) || ' day'), '[]' FROM JournalEntry");
                }
                return null;
            }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static AlertDialog latestDialog() {
        // Robolectric remembers the dialog shown most recently; the cast expects an AppCompat
        // AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        // Runs every task now due on the main looper, which Robolectric holds until it is drained.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
