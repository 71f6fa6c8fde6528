/*
 * Runs Google Drive sync end to end. A test stores a signed-in account, opens the sync settings,
 * marks the app as paid and writes diary rows through the content provider. It then asks for a
 * sync, calls SyncService's adapter itself and polls for the broadcasts the adapter sends. The
 * DriveServer, started per test in a temporary folder, holds the uploaded zip, whose JSON and
 * pictures the tests read or overwrite to act as another install. Setup resets static state, and
 * teardown waits for background loads and drops the database singleton so tests stay apart.
 */
package app.sync.drive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.preference.PreferenceManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Status;
import com.google.api.services.drive.DriveServer;
import com.google.api.services.drive.model.File;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import app.crypto.AppUtils;
import app.export.SyncSettingsFragment;
import app.journal.fragment.DayPages;
import drive.api.DriveClient;
import drive.api.UpdateFile;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.settings.submenus.BackupSettingsActivity;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.db.AppDatabase;
import mirario.diary.journal.premium.PremiumActivity;
import mirario.diary.journal.sync.GenericAccountService;
import mirario.diary.journal.sync.SyncService;
import mirario.diary.journal.sync.provider.DataContract.JournalEntriesColumns;
import mirario.diary.journal.sync.provider.DataContract.JournalImagesColumns;
import mirario.diary.journal.sync.provider.DataContract.JournalTemplateMapColumns;
import mirario.diary.journal.sync.provider.DataContract.TemplatesColumns;

/**
 * Google Drive sync from the sync settings screen, run by the system through SyncService, against
 * the Drive server stand-in. Play services' sign-in screen is not on this machine: a test signs an
 * account in by storing it as that screen does, and ShadowGoogleAuthUtil hands out its tokens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGoogleAuthUtil.class, DriveSyncTest.ShadowGoogleSignIn.class})
public class DriveSyncTest {

    // Authority used both to look up the requested sync's extras and to get the provider client
    // handed to onPerformSync.
    private static final String AUTHORITY = "mirario.diary.journal.sync";
    // Name of the zipped JSON file the sync keeps on Drive; the tests find it by name among the
    // server's files.
    private static final String SYNC_FILE = "dailydiary_sync.json.zip";
    // Picture bytes that must come back unchanged after an upload and a restore.
    private static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    // Every sync notification broadcast, in arrival order. Helpers note the size before a sync and
    // look only at later events.
    private final List<Intent> events = new ArrayList<>();
    private DriveServer server;

    @Before
    public void startAsAfterAnEarlierStart() throws Exception {
        // A new process: no sync adapter, purchase or Firebase user yet.
        SyncService.syncAdapter = null;
        // Starts unpaid; openSyncSettings(true) or applyPurchaseState turns the purchase on where
        // a test needs it.
        BillingActivity.hasPurchase = false;
        FirebaseAuth.getInstance().signOut();
        // Play services keeps its sign-in storage for the whole process.
        Storage.getInstance(app).clear();
        // Each test gets an empty Drive in a new folder, which TemporaryFolder removes afterwards.
        server = DriveServer.start(folder.newFolder("drive"));
        // Registered on the application context, so it collects broadcasts from screens and from
        // the sync adapter for the rest of the test.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, new IntentFilter("mirario.diary.journal.ACTION_SYNC_NOTIFICATION"));
        // The sync account that an earlier sync made, so a requested sync starts at once.
        SyncScheduler.ensureSyncAccount(app);
        // Wi-Fi only is off for every test; the background-sync test sets it again in each round.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("sync_wifi_only", false).commit();
    }

    @After
    public void stop() {
        // The journal's loads run on their own threads and post to the next test's main thread otherwise.
        DayPages.settle();
        server.stop();
        // Cleared so the next test opens its own database instead of one kept from this test's
        // application.
        AppDatabase.instance = null;
    }

    @Test
    public void syncUploadsTheDiaryAndANewInstallGetsItBack() throws Exception {
        signIn();
        BackupSettingsActivity settings = openSyncSettings(true);
        long walk = writeEntry("2024-03-05", "A walk by the sea", "2024-03-05T20:00:00.000+01:00");
        writeEntry("2024-03-06", "Rain all day", "2024-03-06T20:00:00.000+01:00");
        // The picture file goes into the app's images dir, and a row links it to the walk entry by
        // that entry's id.
        addPicture(walk, "walk.jpg");

        syncNow(settings);

        // The sync file's JSON holds one array per table; both entries must be in it after the
        // first upload.
        JSONArray entries = remoteData().getJSONArray("JournalEntry");
        assertEquals(2, entries.length());
        assertTrue(entries.toString().contains("A walk by the sea") && entries.toString().contains("Rain all day"));
        assertEquals("walk.jpg", remoteData().getJSONArray("journalImage").getJSONObject(0).getString("path"));
        // Latin-1 maps each byte to one char, so equal strings here mean equal bytes.
        assertEquals(new String(PICTURE, StandardCharsets.ISO_8859_1), new String(server.content(remoteFile("walk.jpg").getId()), StandardCharsets.ISO_8859_1));

        // A new install: the diary's rows and pictures are gone, Drive keeps its copy.
        ContentResolver resolver = app.getContentResolver();
        resolver.delete(JournalImagesColumns.CONTENT_URI, null, null);
        resolver.delete(JournalTemplateMapColumns.CONTENT_URI, null, null);
        // Image and template links are removed through the provider, while the entries table is
        // cleared directly on the Room database.
        AppDatabase.getInstance(app).getOpenHelper().getWritableDatabase().delete("JournalEntry", null, null);
        for (java.io.File picture : app.getDir("images", Context.MODE_PRIVATE).listFiles()) {
            picture.delete();
        }
        // This sync finds nothing local and has to restore the rows and the picture file from
        // Drive.
        syncNow(settings);

        assertTrue(entryText("2024-03-05").contains("A walk by the sea"));
        assertTrue(entryText("2024-03-06").contains("Rain all day"));
        java.io.File picture = new java.io.File(app.getDir("images", Context.MODE_PRIVATE), "walk.jpg");
        assertEquals(new String(PICTURE, StandardCharsets.ISO_8859_1), new String(Files.readAllBytes(picture.toPath()), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void anEditReachesDriveAndANewerEditFromAnotherInstallWins() throws Exception {
        GoogleSignInAccount account = signIn();
        BackupSettingsActivity settings = openSyncSettings(true);
        // The entry ids are kept so that entries can be edited later through updateEntry.
        long walk = writeEntry("2024-03-05", "A walk", "2024-03-05T20:00:00.000+01:00");
        long rain = writeEntry("2024-03-06", "Rain", "2024-03-06T20:00:00.000+01:00");
        syncNow(settings);

        updateEntry(walk, "A long walk", "2024-03-07T09:00:00.000+01:00");
        syncNow(settings);
        assertTrue(remoteData().getJSONArray("JournalEntry").toString().contains("A long walk"));

        // Another install edits the rainy day later than this one does.
        String remote = remoteData().toString().replace("Rain", "Sun after rain").replace("2024-03-06T20:00:00.000+01:00", "2024-03-08T08:00:00.000+01:00");
        File syncFile = remoteFile(SYNC_FILE);
        // Uploaded over the same file id, zipped the way the app's own upload is.
        new UpdateFile(DriveClient.create(app, account), SYNC_FILE, "application/zip",
                AppUtils.zipStream(new ByteArrayInputStream(remote.getBytes(StandardCharsets.UTF_8))), syncFile.getId()).call();
        // This local edit has an earlier stamp than the remote one, so after the sync the remote
        // text must be both local and on Drive.
        updateEntry(rain, "Rain and wind", "2024-03-07T10:00:00.000+01:00");
        syncNow(settings);

        assertTrue(entryText("2024-03-06").contains("Sun after rain"));
        assertTrue(remoteData().getJSONArray("JournalEntry").toString().contains("Sun after rain"));
    }

    @Test
    public void deletingTheSyncFileRemovesItAndSaysSoWhenThereIsNone() throws Exception {
        signIn();
        BackupSettingsActivity settings = openSyncSettings(true);
        writeEntry("2024-03-05", "A walk", "2024-03-05T20:00:00.000+01:00");
        syncNow(settings);
        assertNotNull(remoteFile(SYNC_FILE));

        // The first delete removes the file and shows the deleted toast. The second finds no file
        // and shows the no-file toast. Both are waited for because the Drive call runs on its own
        // thread.
        settings.backupFragment.findPreference("delete_sync").performClick();
        waitFor(() -> app.getString(R.string.sync_file_deleted).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(remoteFile(SYNC_FILE));

        settings.backupFragment.findPreference("delete_sync").performClick();
        waitFor(() -> app.getString(R.string.sync_no_file).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingTheSettingsBeforeDriveAnswersTheDeleteIsHarmless() throws Exception {
        signIn();
        ActivityController<BackupSettingsActivity> controller = Robolectric.buildActivity(BackupSettingsActivity.class).setup();
        idle();
        BillingActivity.applyPurchaseState(controller.get(), true, "mirario_lifetime", "GPA.1");
        controller.get().backupFragment.findPreference("delete_sync").performClick();
        // The screen is destroyed right after the delete is requested, so the answer arrives with
        // no screen. The test passes if nothing throws while the main looper runs for about five
        // seconds, 250 rounds of 20 ms.
        controller.destroy();
        // Drive answers that there is no sync file once the screen is gone.
        for (int i = 0; i < 250; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void aNewCardUsedOnManyDaysFromAnotherInstallIsStoredOnce() throws Exception {
        GoogleSignInAccount account = signIn();
        BackupSettingsActivity settings = openSyncSettings(true);
        writeEntry("2024-03-05", "A walk", "2024-03-05T20:00:00.000+01:00");
        syncNow(settings);

        // Another install wrote 25 days with a card of its own.
        JSONObject remote = remoteData();
        // A copy of the first template with id 900 and a new name, so the card is new to this
        // install.
        JSONObject card = new JSONObject(remote.getJSONArray("template").getJSONObject(0).toString()).put("id", 900).put("name", "Gratitude");
        remote.getJSONArray("template").put(card);
        JSONObject day = remote.getJSONArray("JournalEntry").getJSONObject(0);
        // Adds 25 copies of the day with ids 1001 to 1025 and dates 01 to 25 of one month, each
        // mapped to card 900 at order 0.
        for (int i = 1; i <= 25; i++) {
            remote.getJSONArray("JournalEntry").put(new JSONObject(day.toString()).put("id", 1000 + i).put("date", String.format("2024-04-%02d", i)));
            remote.getJSONArray("journalTemplate").put(new JSONObject().put("journal_id", 1000 + i).put("template_id", 900).put("template_display_order", 0));
        }
        replaceSyncFile(account, remote.toString().getBytes(StandardCharsets.UTF_8));
        syncNow(settings);

        // The last imported day came with the text copied from the first entry.
        assertTrue(entryText("2024-04-25").contains("A walk"));
        // Exactly one row named Gratitude: the card shared by 25 days is inserted once, not once
        // per day.
        try (Cursor cursor = app.getContentResolver().query(TemplatesColumns.CONTENT_URI, new String[]{"id"}, "name = ?", new String[]{"Gratitude"}, null)) {
            assertEquals(1, cursor.getCount());
        }
    }

    @Test
    public void aLostConnectionWhileUploadingOverAnEmptySyncFileIsReported() throws Exception {
        GoogleSignInAccount account = signIn();
        BackupSettingsActivity settings = openSyncSettings(true);
        writeEntry("2024-03-05", "A walk", "2024-03-05T20:00:00.000+01:00");
        syncNow(settings);
        // The sync file on Drive holds no data.
        replaceSyncFile(account, new byte[0]);

        // The same steps as syncNow, done here by hand because that helper waits only for the
        // first event that is not a status and then asserts the sync did not fail.
        settings.backupFragment.findPreference("last_sync").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Account syncAccount = GenericAccountService.createAccount();
        Robolectric.buildService(SyncService.class).create();
        int seen = events.size();
        SyncService.syncAdapter.onPerformSync(syncAccount, ShadowContentResolver.getStatus(syncAccount, AUTHORITY).syncExtras,
                AUTHORITY, app.getContentResolver().acquireContentProviderClient(AUTHORITY), new SyncResult());
        String connected = app.getString(R.string.connected_google_drive);
        // The connected status message shows that the sync has reached Drive.
        waitFor(() -> events.stream().skip(seen).anyMatch(event -> connected.equals(event.getStringExtra("sync_status_message"))));
        // The connection drops once the sync file has been read.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        server.stop();
        // The lost connection must end in the retry event.
        waitFor(() -> events.stream().skip(seen).anyMatch(event -> "sync_event_exception_retry".equals(event.getStringExtra("sync_event"))));
    }

    @Test
    public void unpaidTheSyncItemsStayLockedAndTheSyncButtonHidden() {
        signIn();
        // Sync is switched on in preferences, yet an unpaid app shows only the locked row.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_sync", true).commit();
        BackupSettingsActivity settings = openSyncSettings(false);
        SyncSettingsFragment fragment = settings.backupFragment;
        assertFalse(fragment.findPreference("pc_sync").isVisible());
        assertFalse(fragment.findPreference("pc_login").isVisible());
        assertTrue(fragment.findPreference("pc_locked_sync").isVisible());
        // Tapping the locked row opens the premium screen.
        fragment.findPreference("pref_locked_sync").performClick();
        assertEquals(PremiumActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        JournalScreenActivity journal = Robolectric.buildActivity(JournalScreenActivity.class).setup().get();
        idle();
        // The journal screen hides its sync menu item too when unpaid.
        assertFalse(journal.optionsMenu.findItem(R.id.menu_sync).isVisible());
    }

    @Test
    public void notSignedInTheSyncAsksForSignIn() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_sync", true).commit();
        JournalScreenActivity journal = Robolectric.buildActivity(JournalScreenActivity.class).setup().get();
        idle();
        // Paid here, so the only thing the sync lacks is a signed-in account.
        BillingActivity.applyPurchaseState(journal, true, "mirario_lifetime", "GPA.1");

        journal.onSyncButtonClick(journal.optionsMenu.findItem(R.id.menu_sync));
        runRequestedSync();

        assertEquals("sync_event_signin_required", events.get(events.size() - 1).getStringExtra("sync_event"));
        // The failed sync turns enable_sync off and shows a dialog asking to sign in again, and
        // nothing reaches Drive.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_sync", true));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.sync_relogin), message.getText().toString());
        assertTrue(server.files().isEmpty());
    }

    @Test
    public void signingInShowsTheAccountAndSignsIntoFirebase() {
        BackupSettingsActivity settings = openSyncSettings(true);
        settings.backupFragment.findPreference("signed_in_as").performClick();
        // The sign-in row starts an activity for a result, which the test then answers itself.
        Intent signInScreen = shadowOf(settings).getNextStartedActivityForResult().intent;

        // The result carries the stored account and a success status. Once it is handled, Firebase
        // has a current user and the row shows the account's e-mail.
        Intent chosen = new Intent().putExtra("googleSignInAccount", signIn()).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(settings).receiveResult(signInScreen, Activity.RESULT_OK, chosen);
        idle();

        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("ann@example.com", settings.backupFragment.findPreference("signed_in_as").getSummary().toString());
    }

    @Test
    public void goingToTheBackgroundSyncsOverMobileDataOnlyWhenOnlyOnWiFiIsOff() throws Exception {
        // The manifest's provider that the system creates when the process starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "mirario.diary.journal.lifecycle-process");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Auto sync is on and onboarding is done, so the journal screen opens directly.
        prefs.edit().putBoolean("onboard", false).putBoolean("enable_auto_sync", true).commit();
        DayPages pages = new DayPages();
        // An entry for today gives the screen a page with a card to type into.
        pages.write(DayPages.today(), "<p>Sun</p>");
        // Runs first with Wi-Fi only on, then off. Each round edits the card, leaves the screen
        // and expects a one-off job asking for the matching network type.
        for (boolean wifiOnly : new boolean[]{true, false}) {
            prefs.edit().putBoolean("sync_wifi_only", wifiOnly).commit();
            // A new journal screen each round, stored in pages so that page() and leave() act on
            // it.
            pages.controller = Robolectric.buildActivity(JournalScreenActivity.class).setup();
            DayPages.settle();
            BillingActivity.applyPurchaseState(pages.controller.get(), true, "mirario_lifetime", "GPA.1");
            DayPages.type(pages.page(), 0, wifiOnly ? "Sun and wind" : "Rain");
            pages.leave();
            // Moves the main looper's clock two seconds ahead so work delayed after leaving the
            // screen runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The system starts the sync's job once there is a network of the type it asks for.
            int network = wifiOnly ? JobInfo.NETWORK_TYPE_UNMETERED : JobInfo.NETWORK_TYPE_ANY;
            // WorkManager keeps the context of the first application of the process, and its jobs.
            JobScheduler jobs = WorkManagerImpl.getInstance(app).getApplicationContext().getSystemService(JobScheduler.class);
            // Periodic jobs are told apart by their extra, which leaves the one-off sync job.
            waitFor(() -> jobs.getAllPendingJobs().stream()
                    .anyMatch(job -> !job.getExtras().getBoolean("EXTRA_IS_PERIODIC") && job.getNetworkType() == network));
        }
    }

    /**
     * Play services keeps the signed-in account in memory for the whole process, where each test is
     * a new install: here it is read from its storage each time.
     */
    @Implements(GoogleSignIn.class)
    public static class ShadowGoogleSignIn {
        @Implementation
        protected static GoogleSignInAccount getLastSignedInAccount(Context context) {
            // Reads the account from Play services' storage on every call; signIn writes it and
            // the setup clears it.
            return Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
        }
    }

    /**
     * What Play services' sign-in screen leaves on the device once the user has chosen an account.
     */
    private GoogleSignInAccount signIn() {
        // A fixed account whose e-mail is later compared against the signed-in row's summary.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("42", "id-token-42", "ann@example.com", "Ann Lee",
                "Ann", "Lee", null, 4102444800L, "42", Collections.emptySet());
        // Saved as the default account with the default sign-in options, where ShadowGoogleSignIn
        // reads it.
        Storage.getInstance(app).saveDefaultGoogleSignInAccount(account, GoogleSignInOptions.DEFAULT_SIGN_IN);
        return account;
    }

    /**
     * Opens the sync settings; a paid app gets there the purchase state that the store's answer
     * for a bought product brings.
     */
    private BackupSettingsActivity openSyncSettings(boolean paid) {
        BackupSettingsActivity settings = Robolectric.buildActivity(BackupSettingsActivity.class).setup().get();
        // Idles so that work the screen posted during setup has run before the purchase state is
        // applied.
        idle();
        if (paid) {
            BillingActivity.applyPurchaseState(settings, true, "mirario_lifetime", "GPA.1");
        }
        return settings;
    }

    /**
     * "Sync now?" from the last sync row, answered yes; then the system runs the requested sync.
     */
    private void syncNow(BackupSettingsActivity settings) throws InterruptedException {
        settings.backupFragment.findPreference("last_sync").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runRequestedSync();
        // The last event after the sync must not be the retry event that a failed sync sends.
        assertFalse("sync failed", "sync_event_exception_retry".equals(events.get(events.size() - 1).getStringExtra("sync_event")));
    }

    /**
     * What the system does with a requested sync: it binds SyncService and runs its adapter.
     */
    private void runRequestedSync() throws InterruptedException {
        Account account = GenericAccountService.createAccount();
        Robolectric.buildService(SyncService.class).create();
        int seen = events.size();
        // Called directly on the test thread with the requested sync's extras. The adapter's work
        // goes on in other threads, so the events are polled.
        SyncService.syncAdapter.onPerformSync(account, ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras,
                AUTHORITY, app.getContentResolver().acquireContentProviderClient(AUTHORITY), new SyncResult());
        // Status events are skipped; the wait ends at the first event of any other kind.
        waitFor(() -> events.stream().skip(seen).anyMatch(event -> !"sync_event_status".equals(event.getStringExtra("sync_event"))));
    }

    /**
     * A day entry of the default book, written with the free-write card of a new install.
     */
    private long writeEntry(String date, String text, String updated) throws InterruptedException {
        ContentResolver resolver = app.getContentResolver();
        long[] template = new long[1];
        // The free-write template shows up only once the new database has filled in its defaults,
        // so the query is retried until it finds a row.
        waitFor(() -> {
            try (Cursor cursor = resolver.query(TemplatesColumns.CONTENT_URI, new String[]{"id"}, "name = ?", new String[]{"Free write"}, null)) {
                // The assignment stores the id as a side effect; the >= 0 comparison lets it sit
                // inside the boolean result.
                return cursor.moveToFirst() && (template[0] = cursor.getLong(0)) >= 0;
            }
        });
        ContentValues entry = new ContentValues();
        entry.put("book_id", 0);
        entry.put("date", date);
        entry.put("userInputs", userInputs(text));
        entry.put("updated", updated);
        entry.put("deleted", 0);
        // The provider returns the new row's URI, whose last segment is the id.
        long id = Long.parseLong(resolver.insert(JournalEntriesColumns.CONTENT_URI, entry).getLastPathSegment());
        ContentValues card = new ContentValues();
        card.put("journal_id", id);
        card.put("template_id", template[0]);
        card.put("template_display_order", 0);
        // Links the entry to the template at display order 0, so the day has one card.
        resolver.insert(JournalTemplateMapColumns.CONTENT_URI, card);
        return id;
    }

    private void updateEntry(long id, String text, String updated) {
        ContentValues entry = new ContentValues();
        entry.put("userInputs", userInputs(text));
        entry.put("updated", updated);
        // The id is appended to the entries URI, so only that row changes.
        app.getContentResolver().update(JournalEntriesColumns.CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build(), entry, null, null);
    }

    private static String userInputs(String text) {
        // One card holding one entry input; "Rain" becomes a paragraph around Rain. The text goes
        // into the JSON unescaped.
        return "[[{\"type\":\"entry\",\"html\":\"<p>" + text + "</p>\"}]]";
    }

    private void addPicture(long entry, String name) throws Exception {
        // Written to the app's private images dir, the same dir the restore test empties and reads
        // back from.
        Files.write(new java.io.File(app.getDir("images", Context.MODE_PRIVATE), name).toPath(), PICTURE);
        ContentValues image = new ContentValues();
        image.put("journal_id", entry);
        image.put("path", name);
        image.put("display_order", 0);
        app.getContentResolver().insert(JournalImagesColumns.CONTENT_URI, image);
    }

    private String entryText(String date) {
        // Returns an empty string when no entry has that date, so contains checks fail instead of
        // throwing.
        try (Cursor cursor = app.getContentResolver().query(JournalEntriesColumns.CONTENT_URI, new String[]{"userInputs"}, "date = ?", new String[]{date}, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    private File remoteFile(String name) {
        // Null when Drive has no file of that name; if there are several, the first match wins.
        return server.files().stream().filter(file -> file.getName().equals(name)).findFirst().orElse(null);
    }

    /** Another install's upload over the sync file on Drive. */
    private void replaceSyncFile(GoogleSignInAccount account, byte[] json) throws Exception {
        // Needs the sync file to exist already, because it overwrites the file by its id.
        new UpdateFile(DriveClient.create(app, account), SYNC_FILE, "application/zip",
                AppUtils.zipStream(new ByteArrayInputStream(json)), remoteFile(SYNC_FILE).getId()).call();
    }

    /** The JSON inside the sync file on Drive. */
    private JSONObject remoteData() throws Exception {
        // Reads only the first zip entry, which holds the JSON.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.content(remoteFile(SYNC_FILE).getId())))) {
            zip.getNextEntry();
            return new JSONObject(new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread's work until the condition holds; the Drive calls run on their own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 20 ms, about 20 seconds. The final assert makes a timeout fail with
        // the condition still false.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
