/*
 * Builds a small diary through the app's DAOs, then drives the backup settings screen's backup and
 * restore preferences, answering the picker requests it starts with results whose URIs have
 * streams registered on the shadow content resolver. Backup output is read back as zip entries;
 * restore input is zip bytes, served together with a cursor that reports the file's name. Outcomes
 * are checked through toasts, the backup_location preference, raw SQL counts and the images
 * folder. Restore and a general setting each end in a dialog whose button must start
 * ProcessPhoenix. AppDatabase's static instance is cleared around each test and whenever a
 * reopened database is wanted.
 */
package app.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.preference.PreferenceManager;

import com.jakewharton.processphoenix.ProcessPhoenix;
import com.jakewharton.threetenabp.AndroidThreeTen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import app.journal.EntryMarker;
import app.settings.export.SettingsFragment;
import app.journal.JournalEntry;
import app.journal.Template;
import content.EntryContent;
import inputs.InputData;
import mirario.diary.journal.activity.settings.SettingsActivity;
import mirario.diary.journal.activity.settings.submenus.BackupSettingsActivity;
import mirario.diary.journal.db.AppDatabase;

/** Local backup to a zip, restore from it, and the restart that follows a restore or a setting. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The document the create-document result points at; a successful backup stores this string as
     * backup_location.
     */
    private static final Uri BACKUP = Uri.parse("content://com.android.externalstorage.documents/document/mirario_2024.zip");
    /**
     * Five bytes written as the only picture, compared after backup and after restore.
     */
    private final byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};

    @Before
    public void newInstall() {
        // A new install, which holds no storage permission: the database is opened afresh in this test's data folder.
        AppDatabase.instance = null;
        // Loads time-zone data for ThreeTenABP before any of its date classes are used.
        AndroidThreeTen.init(app);
    }

    @After
    public void closeDatabase() {
        if (AppDatabase.instance != null) {
            // Closed before the reference is dropped, so no open connection carries into the next
            // test.
            AppDatabase.instance.close();
            AppDatabase.instance = null;
        }
    }

    @Test
    public void backupWritesTheDatabaseAndPicturesIntoTheChosenZip() throws Exception {
        writeDiary();
        byte[] zip = backUp();
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                names.add(e.getName());
                if (e.getName().equals("img_1.jpg")) {
                    assertArrayEquals(picture, in.readAllBytes());
                }
            }
        }
        // The list is compared in order, so the zip must hold the picture first, then the
        // database, and nothing else.
        assertEquals(Arrays.asList("img_1.jpg", "mirario.db"), names);
        assertEquals("Backup saved", ShadowToast.getTextOfLatestToast());
        assertEquals(BACKUP.toString(),
                PreferenceManager.getDefaultSharedPreferences(app).getString("backup_location", null));
    }

    @Test
    public void aBackupThatCannotBeWrittenIsNotReportedAsSaved() throws Exception {
        writeDiary();
        // The chosen document's storage is full.
        backUpTo(new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        // A failed backup must not remember the location.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("backup_location", null));
    }

    @Test
    public void restoreIntoAFreshInstallBringsEntriesAndPictureBackAndAsksForARestart() throws Exception {
        writeDiary();
        // The newest updated value before backup, used below to show that restored rows got a
        // later one.
        String written = value("select max(updated) from JournalEntry");
        byte[] zip = backUp();
        freshInstall();
        // Zero rows confirms freshInstall deleted the database.
        assertEquals(0, count("JournalEntry"));

        restore("mirario_2024.zip", zip);
        restartFromTheDialog();

        // The restarted process opens the restored file.
        AppDatabase.instance = null;
        assertEquals(2, count("JournalEntry"));
        // Reopened once with TimestampMigration, so that sync takes the restored rows as newest.
        assertEquals(2, count("JournalEntry where updated > '" + written + "'"));
        assertEquals(1, count("JournalImage where path = 'img_1.jpg'"));
        // The picture file must be back in the private images folder under its label.
        assertArrayEquals(picture, Files.readAllBytes(new File(app.getDir("images", Context.MODE_PRIVATE), "img_1.jpg").toPath()));
    }

    @Test
    public void aFileThatIsNotADiaryIsRefusedAndTheDiaryIsKept() throws Exception {
        writeDiary();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A zip with the database's entry name but text content, which is not a database file.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("mirario.db"));
            out.write("shopping list".getBytes());
        }
        restore("notes.zip", bytes.toByteArray());
        assertEquals("Restore failed: This file is not a diary backup", ShadowToast.getTextOfLatestToast());
        // The same bytes under a .txt name give a different message, because the name the cursor
        // reports is checked.
        restore("notes.txt", bytes.toByteArray());
        assertEquals("Restore cancelled: this is not a backup file", ShadowToast.getTextOfLatestToast());
        // Both refusals leave the two written entries in place.
        assertEquals(2, count("JournalEntry"));
    }

    @Test
    public void aGeneralSettingAsksForARestart() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAG"))
                .findPreference("screen_on").performClick();
        restartFromTheDialog();
    }

    /** The restart dialog's only button asks ProcessPhoenix for a new process. */
    private void restartFromTheDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("The app must restart to apply this change.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Earlier starts are cleared so the next started activity read below is the one the button
        // causes.
        shadowOf(app).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ProcessPhoenix.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Two days written in the default book, the first with a picture. */
    private void writeDiary() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        LiveData<List<Template>> templates = db.journalDao().getAllTemplates();
        templates.observeForever(list -> { });
        // Room's LiveData queries only while observed; the loop waits up to 500 rounds of 10 ms
        // for a non-empty template list.
        for (int i = 0; i < 500 && (templates.getValue() == null || templates.getValue().isEmpty()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        EntryMarker image = new EntryMarker();
        image.label = "img_1.jpg";
        image.order = 0;
        for (String date : new String[]{"2024-03-05", "2024-03-06"}) {
            JournalEntry entry = new JournalEntry();
            entry.setDate(date);
            entry.bookId = 0L;
            entry.templates.add(templates.getValue().get(0));
            entry.userInputs.add(new ArrayList<InputData>(Arrays.asList(new EntryContent("<p>" + date + "</p>"))));
            bg(() -> db.templateDao().saveEntry(entry, false, null, null, null));
            // The marker takes the first saved entry's id and keeps it, so only the first day gets
            // the picture.
            image.markerId = image.markerId == null ? entry.id : image.markerId;
        }
        bg(() -> db.templateDao().updateMarkers(image.markerId, image));
        // The file's name matches the marker's label, which ties the file to the entry for backup.
        try (FileOutputStream out = new FileOutputStream(new File(app.getDir("images", Context.MODE_PRIVATE), "img_1.jpg"))) {
            out.write(picture);
        }
    }

    /** backup_now, then the document the user creates in the picker. */
    private byte[] backUp() {
        // The in-memory stream collects what the backup writes to the document.
        ByteArrayOutputStream document = new ByteArrayOutputStream();
        backUpTo(document);
        return document.toByteArray();
    }

    private void backUpTo(OutputStream document) {
        // The stream is registered before the activity starts, so the write after the picker
        // result goes into it.
        shadowOf(app.getContentResolver()).registerOutputStream(BACKUP, document);
        BackupSettingsActivity activity = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        activity.backupFragment.findPreference("backup_now").performClick();
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        // A RESULT_OK answer carrying the document URI stands for the user creating the document.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(BACKUP));
    }

    /** restore_now, then the file the user picks. */
    private void restore(final String name, byte[] content) {
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/" + name);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(content));
        // Every column index is 0 and getString returns the given name, so a name query on this
        // URI reports that file name.
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public String getString(int column) {
                return name;
            }

            @Override
            public void close() {
            }
        });
        BackupSettingsActivity activity = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        activity.backupFragment.findPreference("restore_now").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs posted main-thread work so the toast or dialog exists before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void freshInstall() {
        AppDatabase.getInstance(app).close();
        AppDatabase.instance = null;
        // Deletes the database file, then every image file, leaving an install with no data.
        app.deleteDatabase("mirario.db");
        for (File f : app.getDir("images", Context.MODE_PRIVATE).listFiles()) {
            f.delete();
        }
    }

    private int count(String from) {
        // The argument may carry a where clause, as some callers pass, since it is appended after
        // from.
        return Integer.parseInt(value("select count(*) from " + from));
    }

    private String value(String query) {
        try (Cursor c = AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase().query(query)) {
            // count and max queries always return one row, so the first column of the first row is
            // the result.
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Room refuses the main thread, where Robolectric runs the test. */
    private static void bg(Runnable run) throws Exception {
        // get() blocks until the work ends and rethrows its failure wrapped in ExecutionException.
        Executors.newSingleThreadExecutor().submit(run).get();
    }
}
