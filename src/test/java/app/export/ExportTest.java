/*
 * Drives the export screens end to end. Each test seeds two entries in book 0, opens a preference
 * that shows the date-range dialog, taps two days, then picks a save or share item from a menu.
 * Saving answers the create-document request with a file in the cache directory and reads that
 * file back. Sharing is checked through the started send intent and the file written under
 * temp_files. Room, the export work and the UI run on separate threads, so each check waits
 * through await, which keeps running the main looper until its condition holds.
 */
package app.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.savvi.rangedatepicker.CalendarPickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.export.ui.ExportDateRangeFragment;
import app.journal.JournalEntry;
import app.journal.Template;
import app.settings.export.SettingsFragment;
import content.EntryContent;
import converters.DateUtils2;
import inputs.InputData;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.settings.SettingsActivity;
import mirario.diary.journal.activity.settings.submenus.ExportSettingsActivity;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.common.NotificationActionService;
import mirario.diary.journal.db.AppDatabase;
import mirario.diary.journal.premium.PremiumActivity;

/** Export of a date range of one book, as text and as PDF, saved to a chosen file or shared. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

    /**
     * Shared by every test; its shadow is read to find the notification the PDF export posts.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** Two days written in the first book, which the journal screen opens before the settings. */
    @Before
    public void twoDaysWritten() throws Exception {
        // The flag is static, so a purchase applied in an earlier test would otherwise carry over;
        // exportScreen applies one again when a test needs it.
        BillingActivity.hasPurchase = false;
        // FileProvider keeps the paths of the first test's data directory; each test has its own.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        AppDatabase db = AppDatabase.getInstance(app);
        // Room's LiveData only computes a value while it is observed, so an empty observer is
        // attached and the test waits for at least one template; each seeded day uses the first.
        LiveData<List<Template>> templates = db.journalDao().getAllTemplates();
        templates.observeForever(list -> { });
        await(() -> templates.getValue() != null && !templates.getValue().isEmpty());
        for (String date : new String[]{"2024-03-05", "2024-03-06"}) {
            JournalEntry entry = new JournalEntry();
            entry.setDate(date);
            entry.bookId = 0L;
            entry.templates.add(templates.getValue().get(0));
            // Each day gets one card whose single input is HTML naming its date, which the
            // assertions later search for in the output.
            entry.userInputs.add(new ArrayList<InputData>(Arrays.asList(new EntryContent("<p>Text of " + date + "</p>"))));
            // The save runs on a worker thread and get() blocks until it finishes, so both entries
            // exist before any screen is built.
            Executors.newSingleThreadExecutor().submit(() -> db.templateDao().saveEntry(entry, false, null, null, null)).get();
        }
        // commit() writes synchronously, so both flags are stored before the journal screen reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_run", false).putBoolean("onboard", false).commit();
        Robolectric.buildActivity(JournalScreenActivity.class).setup();
        idle();
    }

    /** The database stays open across test classes otherwise, with this test's entries in it. */
    @After
    public void closeDatabase() {
        // Clearing the static instance makes the next getInstance open the database anew.
        if (AppDatabase.instance != null) {
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
    }

    @Test
    public void textExportWritesEachDayOfTheRangeToTheChosenFile() throws Exception {
        ExportSettingsActivity activity = exportScreen(false);
        pickRange(activity, activity.exportFragment, "export_text", "2024-03-05", "2024-03-06");
        String text = new String(save(activity, R.id.export_local, "text/plain", "Saved"), StandardCharsets.UTF_8);
        assertTrue(text, text.matches("(?s)Tuesday, March 5, 2024\n.*Text of 2024-03-05\n-+\n\nWednesday, March 6, 2024\n.*Text of 2024-03-06\n-+\n\n"));
    }

    @Test
    public void withNoBookOpenTheDialogShowsTheFirstBooksDays() throws Exception {
        // With no book selected, the dialog still takes the book named My Journal, the one holding
        // the seeded entries.
        JournalScreenActivity.selectedBookId = null;
        ExportSettingsActivity activity = exportScreen(false);
        pickRange(activity, activity.exportFragment, "export_text", "2024-03-05", "2024-03-06");
        assertEquals("My Journal", activity.exportFragment.book.name);
    }

    @Test
    public void textShareFromTheSettingsSendsAFileUnderTempFiles() throws Exception {
        // Starts from the main settings screen, whose fragment is found by its SETTINGS_FRAG tag,
        // to run the same export preference outside ExportSettingsActivity.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        pickRange(activity, (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAG"), "export_text", "2024-03-05", "2024-03-06");
        menuItem(R.id.export_share);
        // The shared file is named after the book and both ends of the range.
        File shared = new File(app.getFilesDir(), "temp_files/My Journal - 2024-03-05 to 2024-03-06.txt");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is served by the app's FileProvider with spaces percent-encoded, so "My
        // Journal - " becomes My%20Journal%20-%20.
        assertEquals("content://mirario.diary.journal.fileprovider/temp_files/My%20Journal%20-%202024-03-05%20to%202024-03-06.txt",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(new String(Files.readAllBytes(shared.toPath())).contains("Text of 2024-03-06"));
    }

    @Test
    public void pdfExportWritesEachDayAsAPageAndNotifiesWhenSaved() throws Exception {
        ExportSettingsActivity activity = exportScreen(true);
        pickRange(activity, activity.exportFragment, "export_pdf", "2024-03-05", "2024-03-06");
        List<String> text = pdfText(save(activity, R.id.export_pdf_local, "application/pdf", "PDF saved"));
        assertTrue(text.toString(), text.contains("Text of 2024-03-05") && text.contains("Text of 2024-03-06"));
        // The saved PDF posts notification id 2 on the PDF channel, and tapping it would send the
        // view_pdf action.
        Notification saved = shadowOf(notifications).getNotification(2);
        assertEquals("PDF saved", saved.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("channel_pdf_download", saved.getChannelId());
        assertEquals("view_pdf", shadowOf(saved.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void pdfShareWritesTheFileUnderTempFilesAndItsNotificationSendsIt() throws Exception {
        ExportSettingsActivity activity = exportScreen(true);
        pickRange(activity, activity.exportFragment, "export_pdf", "2024-03-05", "2024-03-06");
        menuItem(R.id.export_pdf_share);
        File pdf = new File(app.getFilesDir(), "temp_files/My Journal - 2024-03-05 to 2024-03-06.pdf");
        await(() -> shadowOf(notifications).getNotification(2) != null && pdf.exists());
        assertTrue(pdfText(Files.readAllBytes(pdf.toPath())).contains("Text of 2024-03-05"));

        // The tap is replayed by handing the notification's saved intent straight to
        // NotificationActionService, which starts the send from the application, so the intent is
        // read from the app's shadow.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(2).contentIntent).getSavedIntent();
        Robolectric.buildIntentService(NotificationActionService.class, tap).get().onHandleIntent(tap);
        Intent send = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://mirario.diary.journal.fileprovider/temp_files/My%20Journal%20-%202024-03-05%20to%202024-03-06.pdf",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void pdfWhileUnpaidOpensThePremiumScreen() {
        ExportSettingsActivity activity = exportScreen(false);
        // Unpaid, the PDF preference starts PremiumActivity and the date-range dialog fragment is
        // never added.
        activity.exportFragment.findPreference("export_pdf").performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("export_text_dialog_frag_name") == null);
    }

    @Test
    public void aRangeWithoutEntriesSaysThereIsNothingToExport() throws Exception {
        ExportSettingsActivity activity = exportScreen(false);
        // No entry exists on March 7 or 8, so sharing ends in the No entries selected toast and no
        // file is expected.
        pickRange(activity, activity.exportFragment, "export_text", "2024-03-07", "2024-03-08");
        menuItem(R.id.export_share);
        await(() -> "No entries selected".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds the export settings screen and, when paid, applies a lifetime purchase to it after
     * setup.
     */
    private ExportSettingsActivity exportScreen(boolean paid) {
        ExportSettingsActivity activity = Robolectric.buildActivity(ExportSettingsActivity.class).setup().get();
        idle();
        if (paid) {
            BillingActivity.applyPurchaseState(activity, true, "mirario_lifetime", "GPA.1");
        }
        return activity;
    }

    /** Opens the date-range dialog from the preference, taps the first and last day, then OK. */
    private void pickRange(FragmentActivity activity, PreferenceFragmentCompat screen, String key, String from, String to) throws Exception {
        screen.findPreference(key).performClick();
        idle();
        // Text and PDF export show the same dialog fragment, found under one tag.
        ExportDateRangeFragment dialog = (ExportDateRangeFragment) activity.getSupportFragmentManager().findFragmentByTag("export_text_dialog_frag_name");
        CalendarPickerView picker = dialog.calendarView;
        // Polls until the calendar's highlightedCells list is non-empty, then taps the start day
        // and the end day in that order.
        await(() -> !picker.highlightedCells.isEmpty());
        picker.cellClicked(picker.getMonthCellWithIndexByDate(DateUtils2.parseDate(from)).cell);
        picker.cellClicked(picker.getMonthCellWithIndexByDate(DateUtils2.parseDate(to)).cell);
        dialog.getView().findViewById(R.id.date_pick_done_button).performClick();
        idle();
    }

    /** Picks the item of the context menu that the dialog opened. */
    private static void menuItem(int id) {
        // The menu is the latest dialog shown. Each row whose MenuItem id matches is clicked; an
        // id with no row clicks nothing, so the wait or assertion that follows fails.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (((android.view.MenuItem) menu.getListView().getItemAtPosition(i)).getItemId() == id) {
                shadowOf(menu.getListView()).performItemClick(i);
            }
        }
        idle();
    }

    /** Save to file: the document the user creates in the picker, read back once written. */
    private byte[] save(ExportSettingsActivity activity, int item, String type, String done) throws Exception {
        menuItem(item);
        // Saving starts a for-result intent. The test checks its MIME type and answers RESULT_OK
        // with a file URI in the cache directory, standing in for the user's choice in the picker.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type, create.getType());
        File file = new File(app.getCacheDir(), "export");
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The file is read only after the done toast appears, so the bytes are taken once the
        // export reports it has finished.
        await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        return Files.readAllBytes(file.toPath());
    }

    /** The strings a PDF's pages show. */
    private static List<String> pdfText(byte[] pdf) {
        List<String> texts = new ArrayList<>();
        // ISO-8859-1 maps every byte to one char, so the PDF's binary parts decode without error.
        // The pattern finds each literal string followed by the Tj operator, allowing backslash
        // escapes inside, and replaceAll drops each escaping backslash, so a\(b\) becomes a(b).
        Matcher shown = Pattern.compile("\\(((?:[^()\\\\]|\\\\.)*)\\) Tj").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        while (shown.find()) {
            texts.add(shown.group(1).replaceAll("\\\\(.)", "$1"));
        }
        return texts;
    }

    /** Runs the main looper until the condition holds, while Room and the export tasks work on their threads. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 2000 rounds of running the looper and sleeping 10 ms, about 20 seconds plus the
        // work done; the final assertion turns a timeout into a test failure.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idle() {
        // Runs every task already queued on the main looper, which delivers UI work posted from
        // the other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
