/*
 * Runs the backup and sync settings screen. It builds the preference screen, attaches click
 * listeners, and handles the results of Google sign-in, document-create and file-pick screens in
 * onActivityResult, keyed by request code. Sign-in turns a Google account into a Firebase
 * credential in firebaseAuthWithGoogle, then refreshes purchases. A local backup writes a zip to a
 * document the user chooses. A restore reads a .zip or .db, checks the database in a scratch copy,
 * replaces mirario.db, opens Room once, clears the default book and asks for a process restart.
 * The preference fields set in onCreatePreferences are shared by the update methods, which depend
 * on them being set first.
 */
package app.export;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.GoogleAuthProvider;

import app.billing.task.PromptAction;
import app.crypto.AppUtils;
import app.crypto.Callback;
import app.journal.JournalDatabaseCallback;
import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.settings.submenus.BackupSettingsActivity;
import com.jakewharton.processphoenix.ProcessPhoenix;
import mirario.diary.journal.db.AppDatabase;
import logging.Logger;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import settings.SyncSettings;
import repository.DatabaseExecutor;
import app.billing.RefreshPurchasesTask;
import store.KeyValueStore;
import store.StoreException;
import records.PreferenceRecord;
import com.google.android.gms.tasks.Task;
import tutorial.PromptStyle;
import tutorial.TutorialPrompt;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * {@link PreferenceFragmentCompat} subclass.
 */
public class SyncSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Preference references found in onCreatePreferences; they stay null until it has run, and the
     * update methods dereference them.
     */
    public SwitchPreference syncSwitch;
    public SwitchPreference autoSyncSwitch;
    public Preference logoutPreference;
    public Preference lastSyncPreference;
    public Preference signedInAsPreference;
    public GoogleSignInClient signInClient;
    public FirebaseAuth auth;
    public static final int DUMMY = 0;
    public FirebaseAnalytics analytics;

    /**
     * Read by updateSyncVisibility to choose between the sync categories and the locked-sync
     * category; it is false unless something sets it.
     */
    public boolean syncEnabled;

    /**
     * Static entry point for the sync switches, given the fragment and the request code under
     * which a sign-in result will come back. It acts only when the switch is now checked; turning
     * a switch off does nothing here. With no Google account it starts sign-in. With an account
     * and request code 16, it repairs a missing Firebase user and does nothing when one exists.
     * With an account and any other code, it shows the sync tutorial with no follow-up callback.
     */
    public static void handleSyncToggle(SyncSettingsFragment fragment, SwitchPreference syncSwitch, int requestCode) {
        // If the user is trying to turn ON the preference, as opposed to turning it OFF.
        if (syncSwitch.isChecked()) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(fragment.getContext());
            if (account == null) {
                // isAdded guards startActivityForResult, which needs the fragment attached to its
                // activity.
                if (fragment.isAdded())
                    fragment.startActivityForResult(fragment.signInClient.getSignInIntent(), requestCode);
            } else if (requestCode == 16) {
                // if firebase user is null, still there was a sign in even if account is not null
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    // firebaseAuthWithGoogle builds its credential from the ID token, so when it is
                    // null sign-in is started again instead.
                    if ((account.getIdToken() == null)) {
                        if (fragment.isAdded())
                            fragment.startActivityForResult(fragment.signInClient.getSignInIntent(), requestCode);
                    } else {
                        fragment.firebaseAuthWithGoogle(account);
                    }
                }
            } else {
                fragment.showSyncTutorial(null);
            }
        }
    }

    /**
     * Builds the screen from settings_menu_backup and wires each preference to its listener. Order
     * matters here. lastSyncPreference must be assigned before updateSignInState runs, because
     * that method sets its visibility. updateSyncVisibility at the end reads syncEnabled as it
     * stands at that point.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getActivity();
        final Context context = getContext();
        setPreferencesFromResource(R.xml.settings_menu_backup, rootKey);
        logoutPreference = findPreference("logout");
        // Hidden until updateSignInState finds a signed-in Google account and shows it again.
        logoutPreference.setVisible(false);
        logoutPreference.setOnPreferenceClickListener(new SyncClickListener(this));
        lastSyncPreference = findPreference("last_sync");
        updateLastSynced();
        lastSyncPreference.setOnPreferenceClickListener(new FontClickListener(this, context));
        signedInAsPreference = findPreference("signed_in_as");
        signedInAsPreference.setOnPreferenceClickListener(new GoogleSignInClickListener(this, context));
        updateSignInState(signedInAsPreference, logoutPreference);
        syncSwitch = (SwitchPreference) findPreference("enable_sync");
        syncSwitch.setOnPreferenceClickListener(new EnableSyncClickListener(this));
        autoSyncSwitch = (SwitchPreference) findPreference("enable_auto_sync");
        autoSyncSwitch.setOnPreferenceClickListener(new AutoSyncClickListener(this));
        findPreference("delete_sync").setOnPreferenceClickListener(new DeleteSyncClickListener(this, context));
        try {
            PreferenceCategory category = (PreferenceCategory) findPreference("pc_backup");
            // A null Drive version gives the backup category a summary asking the user to install
            // the Drive app; any version clears the summary. Errors are only logged, so the rest
            // of the screen still builds.
            if (AppUtils.getGoogleDriveVersion(context) == null) {
                category.setSummary(context.getString(R.string.install_drive_app));
            } else
                category.setSummary("");
        } catch (Exception e) {
            Logger.error(e, "pc_backup summary");
        }
        findPreference("backup_now").setOnPreferenceClickListener(new BackupClickListener(this));

        findPreference("restore_now").setOnPreferenceClickListener(new RestoreLocalClickListener(this));
        updateSyncVisibility();
    }

    /**
     * Both READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE must be granted. The first missing one
     * returns false without checking the other.
     */
    public final boolean hasStoragePermissions() {
        int readExternalResult = getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (readExternalResult != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        int writeExternalResult = getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalResult != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    /**
     * Removes default_book from the default shared preferences. commit writes synchronously, so
     * the removal is stored before the restart dialog that follows a restore can restart the
     * process. Failures are logged and swallowed.
     */
    public final void clearDefaultBook() {
        try {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("default_book");
            editor.commit();
        } catch (Exception e) {
            Logger.error(e, "clearing book default");
        }
    }

    /**
     * Exchanges the account's ID token for a Firebase credential, with no access token, and signs
     * in to FirebaseAuth. The completion listener is bound to the activity. On success it queues a
     * RefreshPurchasesTask on the purchase repository's database executor. An invalid Firebase
     * user signs the Google client out and restarts sign-in under request code 15, whose result
     * returns to onActivityResult. Any other failure signs out and shows a snackbar.
     */
    public final void firebaseAuthWithGoogle(GoogleSignInAccount account) {
        String accountId = account.getId();
        String token = account.getIdToken();

        AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public final void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            final Activity activity = getActivity();
                            final DiaryApplication application = (DiaryApplication) activity.getApplication();
                            DatabaseExecutor databaseExecutor = application.getPurchaseRepository().databaseExecutor;
                            databaseExecutor.executor.execute(new RefreshPurchasesTask(application.getBillingLifecycle()));
                        } else {

                            Exception ex = task.getException();
                            if (ex instanceof FirebaseAuthInvalidUserException) {
                                // The sign-in intent is launched only after signOut has completed,
                                // and only if the fragment is still attached.
                                signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public final void onComplete(Task<Void> task) {
                                        if (isAdded())
                                            startActivityForResult(signInClient.getSignInIntent(), 15);
                                    }
                                });
                            } else {
                                // Signs the Google client out before reporting the failure, so the
                                // sign-in summary is refreshed by the sign-out listener.
                                signOut(SyncSettingsFragment.this);

                                Logger.error(ex, "signInWithCredential:failure");
                                Snackbar.make(getActivity().findViewById(R.id.fragment_frame), getString(R.string.sign_in_failed), Snackbar.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Signs the Google client out and passes completion to SettingsRefreshListener, scoped to the
     * fragment's activity. Any exception, including a null client, is logged and not thrown.
     */
    public static void signOut(SyncSettingsFragment syncSettingsFragment) {
        try {
            syncSettingsFragment.signInClient.signOut()
                    .addOnCompleteListener(syncSettingsFragment.getActivity(), new SettingsRefreshListener(syncSettingsFragment));
        } catch (Exception e) {
            Logger.error(e, "excetion on logout");
        }
    }

    /**
     * Sends an analytics event with an empty parameter bundle. Any failure, such as analytics not
     * yet set by onAttach, is recorded instead of thrown.
     */
    public final void logEvent(String event) {
        try {
            final Bundle bundle = new Bundle();
            analytics.logEvent(event, bundle);
        } catch (Exception e) {
            Logger.recordException(e);
        }
    }

    /**
     * Opens the system create-document screen for a backup zip; the chosen URI comes back to
     * onActivityResult under request code 8. For example, hour 9, minute 5 and second 7 give the
     * time part .09.05.07.
     */
    public final void launchCreateBackupDocument() {
        // The name is mirario_ plus year-month-day.hour.minute.second and .zip. Locale.US keeps
        // the digits in ASCII whatever the device locale is.
        String filename = "mirario_" + new SimpleDateFormat("yyyy-MM-dd.HH.mm.ss", Locale.US).format(new Date()) + ".zip";

        if (isAdded()) {
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("application/zip");
            intent.putExtra(Intent.EXTRA_TITLE, filename);
            try {
                startActivityForResult(intent, 8);
                // Set only when the launch above did not throw.
                DiaryApplication.skipLifecycleActions = true;
            } catch (ActivityNotFoundException e) {
                // If no app handles application/zip, the same request is retried with any MIME
                // type. A second failure is only logged, and no document screen opens.
                Intent intent2 = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent2.addCategory(Intent.CATEGORY_OPENABLE);
                intent2.setType("*/*");
                intent2.putExtra(Intent.EXTRA_TITLE, filename);
                try {
                    startActivityForResult(intent2, 8);
                    DiaryApplication.skipLifecycleActions = true;
                } catch (ActivityNotFoundException e2) {
                    Logger.error(e2, "activity not found 2nd time");
                }
            }
        }
    }

    /**
     * Dispatches on request code. Codes 7 and 16 carry a Google sign-in result for the enable_sync
     * and enable_auto_sync switches respectively. Code 15 is the repeated sign-in after an invalid
     * Firebase user, 8 is the created backup document and 1234 the file picked for restore. Any
     * other code is ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == 7 || requestCode == 16)) {
            SwitchPreference toggle;
            if (requestCode == 7)
                toggle = (SwitchPreference) findPreference("enable_sync");
            else
                toggle = (SwitchPreference) findPreference("enable_auto_sync");
            // Firebase sign-in runs asynchronously, so the switch is checked before it completes;
            // the tutorial runs first and then the sync-now dialog. A cancelled sign-in unchecks
            // the switch. A result that fails to parse leaves the switch as it was and only shows
            // a toast.
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);

                try {
                    GoogleSignInAccount acct = task.getResult(ApiException.class);
                    firebaseAuthWithGoogle(acct);
                    toggle.setChecked(true);
                    showSyncTutorial(new Callback<Void>() {
                        @Override
                        public void onResult(Void o) {
                            showSyncNowDialog();
                        }
                    });
                    updateSignInState(signedInAsPreference, logoutPreference);
                } catch (Exception e) {
                    //Google Sign In failed, update UI appropriately
                    Logger.warn(e, "Google sign in failed");
                    Toast.makeText(getContext(), R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                toggle.setChecked(false);
                Toast.makeText(getContext(), R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 15) {
            // The sign-in summary is refreshed even when parsing the account failed; a cancelled
            // result only shows a toast.
            if (resultCode == Activity.RESULT_OK) {
                // Google Sign In was successful, authenticate with Firebase
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    firebaseAuthWithGoogle(account);
                    showSyncNowDialog();
                } catch (ApiException e) {
                    // Google Sign In failed
                    Logger.warn(e, "Google sign in failed");

                }
                updateSignInState(signedInAsPreference, logoutPreference);
            } else {
                Toast.makeText(getContext(), R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = intent.getData();
                String googleDriveVersion = null;
                try {
                    String authority = uri.getAuthority();
                    if (authority != null) {
                        if (authority.equals("com.google.android.apps.docs.storage")) {
                            final FragmentActivity activity = getActivity();
                            googleDriveVersion = AppUtils.getGoogleDriveVersion(activity);

                            String versionToCheck = "2.20.301.04";
                            if (googleDriveVersion != null && googleDriveVersion.compareTo(versionToCheck) < 0) {
                                    AppUtils.showDialog(activity,
                                            new AlertDialog.Builder(new ContextThemeWrapper(activity, AppUtils.resolveThemeAttribute(R.attr.otherAlertDialogTheme, activity)))
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setMessage(R.string.upgrade_google_drive)
                                                    .setCancelable(false)
                                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            final Context context = activity.getApplicationContext();
                                                            final String appPackageName = context.getPackageName();
                                                            Uri uri = Uri.parse("market://details?id=com.google.android.apps.docs");
                                                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                                            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                                            // Opens the store app at Drive's page. If nothing
                                                            // handles market: links, it opens a web store link
                                                            // built from appPackageName instead.
                                                            try {
                                                                startActivity(goToMarket);
                                                            } catch (ActivityNotFoundException e) {
                                                                startActivity(new Intent(Intent.ACTION_VIEW,
                                                                        Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                                            }
                                                        }
                                                    }).setNegativeButton(R.string.cancel, null).create());
                                    return;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error in the Drive check is logged, and the backup is still written.
                    Logger.error(e, "error checking for Google Drive");
                }
                // The stream is closed in finally even when writeBackup throws, and the location
                // is recorded only after a complete write. Any failure shows a toast and returns,
                // so no success message or analytics event follows.
                try {
                    OutputStream out = getActivity().getContentResolver().openOutputStream(uri, "w");
                    try {
                        AppUtils.writeBackup(out, getContext());
                    } finally {
                        out.close();
                    }
                    AppUtils.recordBackupLocation(uri, getContext());
                } catch (Exception e) {
                    Toast.makeText(getContext(), R.string.generic_exception, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reopens the document to log when it reads back as empty, together with the Drive
                // version, which is null if unchecked. Errors here are ignored and do not stop the
                // success toast.
                try (InputStream inputStream = getActivity().getContentResolver().openInputStream(uri)) {
                    if (inputStream.available() <= 0) {
                        Logger.debug("0 byte file! %s", googleDriveVersion);
                    }
                } catch (Exception ignore) {
                }
                final String toast = getResources().getString(R.string.backup_local_successful);
                Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
                logEvent("MANUAL_BACKUP_SUCCESS_LOCAL");
            }
        } else if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            // Restore from a picked document. Its display name decides the format, and only names
            // ending in .db or .zip are opened.
            try {
                Uri uri = intent.getData();
                Context context = getContext();
                final Uri documentUri = intent.getData();
                final Cursor cursor = context.getContentResolver().query(documentUri, null, null, null, null);
                // A provider may return no cursor; the restore then stops with a generic error
                // toast.
                if (cursor == null) {
                    Logger.debug("null cursor, uri: %s", documentUri);
                    Toast.makeText(getContext(), getString(R.string.generic_exception), Toast.LENGTH_LONG).show();
                    return;
                }
                final int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursor.moveToFirst();
                final String name = cursor.getString(nameIndex);
                cursor.close();
                InputStream in;
                if (name.endsWith(".db") || name.endsWith(".zip")) {
                    in = context.getContentResolver().openInputStream(uri);
                } else {
                    Toast.makeText(getContext(), R.string.restore_cancelled_bad_filename, Toast.LENGTH_LONG).show();
                    return;
                }
                // restoreBackup reports its own restore errors. The catch below covers failures in
                // the query, the name lookup and opening the stream.
                restoreBackup(in, name);
                logEvent("MANUAL_RESTORE_SUCCESS");
            } catch (Exception e) {
                Logger.recordException(e);
                Toast.makeText(getContext(), getString(R.string.toast_restore_error) + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // analytics is first set here, so a logEvent call before attach only records an exception.
        analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // auth is set here, before firebaseAuthWithGoogle can use it.
        super.onCreate(savedInstanceState);
        // Initialize Firebase Auth
        auth = FirebaseAuth.getInstance();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked. On a grant, code 2909 continues to the backup
        // document and 3030 to the restore picker; a denial does nothing.
        switch (requestCode) {
            case 2909:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchCreateBackupDocument();
                }
                break;
            case 3030:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    launchRestoreFilePicker();
                }
                break;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        // Null until onCreatePreferences has built the preferences.
        if (lastSyncPreference != null)
            updateLastSynced();
        super.onResume();
    }

    /**
     * Opens a chooser over any openable content, and the pick returns under request code 1234. The
     * hint toast shows even when the fragment is detached and nothing is launched.
     */
    public final void launchRestoreFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        Toast.makeText(getContext(), R.string.restore_refresh, Toast.LENGTH_SHORT).show();
        if (isAdded()) {
            startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_restore_file)), 1234);
            DiaryApplication.skipLifecycleActions = true;
        }
    }

    /**
     * Copies the current zip entry into memory in 2048-byte reads. ZipInputStream.read returns -1
     * at the end of the entry, not of the archive, so the caller can move on to the next entry.
     * Closing a ByteArrayOutputStream has no effect, so the returned bytes stay readable.
     */
    public final ByteArrayOutputStream readZipEntry(final ZipInputStream zIn) throws IOException {
        int size;
        byte[] buffer = new byte[2048];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((size = zIn.read(buffer, 0, buffer.length)) != -1) {
            bos.write(buffer, 0, size);
        }
        bos.flush();
        bos.close();
        return bos;
    }

    /**
     * Shows a dialog that cannot be cancelled, whose only button restarts the whole process
     * through ProcessPhoenix using the application context.
     */
    public final void showRestartDialog() {
        Context context = getContext();
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, AppUtils.resolveThemeAttribute(R.attr.otherAlertDialogTheme, context)))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .setTitle(R.string.restart_required)
                .setMessage(R.string.restart_description)
                .setPositiveButton(getString(R.string.restart), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ProcessPhoenix.triggerRebirth(getContext().getApplicationContext());
                    }
                }).create();

        AppUtils.showDialog(getActivity(), dialog);
    }

    public final void updateSyncVisibility() {
        // When syncEnabled is true, pc_sync and pc_login are shown and pc_locked_sync is hidden;
        // when false, the reverse. The locked item's click opens the premium screen if the
        // activity is still present.
        PreferenceCategory mCategory = (PreferenceCategory) findPreference("pc_sync");
        mCategory.setVisible(syncEnabled);
        findPreference("pc_login").setVisible(syncEnabled);

        mCategory = (PreferenceCategory) findPreference("pc_locked_sync");
        mCategory.setVisible(!syncEnabled);
        findPreference("pref_locked_sync").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    AppUtils.openPremiumScreen(activity);
                }
                return true;
            }
        });
    }

    /**
     * Restores from an open stream named by fileName. A .zip is read entry by entry: the database
     * entry goes through restoreDatabase, and image entries are written into the app-private
     * images directory. A .db goes straight to restoreDatabase. The default book is cleared and
     * the restart dialog shown only after a database was restored; any other name throws
     * IllegalStateException.
     */
    public final void restoreBackup(InputStream inputStream, String fileName) {
        boolean success = false;

        if (fileName.endsWith(".zip")) {
            // With no context nothing is restored and success stays false, so no restart follows.
            if (getContext() != null) {

                final File dir = getContext().getDir("images", Context.MODE_PRIVATE);
                try {
                    ZipInputStream zIn = new ZipInputStream(new BufferedInputStream(inputStream));
                    ZipEntry ze;
                    while ((ze = zIn.getNextEntry()) != null) {
                        String entryName = ze.getName();
                        // Any entry whose name starts with mirario.db is restored as the
                        // database. Only such an entry sets success.
                        if (entryName.startsWith("mirario.db")) {
                            ByteArrayOutputStream bos = readZipEntry(zIn);
                            restoreDatabase(new ByteArrayInputStream(bos.toByteArray()));
                            success = true;
                        } else if (entryName.endsWith(".jpg") || entryName.endsWith(".jpeg") || entryName.endsWith(".png")) {
                            // Image names are resolved against the images directory. A canonical
                            // path not below that directory plus a separator is skipped unread:
                            // for example, an entry named ../x.png resolves beside the directory,
                            // not inside it.
                            String canonicalDir = dir.getCanonicalPath();
                            String canonicalPath = new File(dir, ze.getName()).getCanonicalPath();
                            if (!canonicalPath.startsWith(canonicalDir + File.separator)) {
                                Logger.debug("invalid path cp: %s  %s", canonicalPath, canonicalDir);
                                continue;
                            }
                            ByteArrayOutputStream bos = readZipEntry(zIn);
                            try {
                                FileOutputStream fout = new FileOutputStream(new File(canonicalPath));
                                fout.write(bos.toByteArray());
                                fout.flush();
                                fout.close();
                            } catch (FileNotFoundException e) {
                                Logger.error(e, "File not found dir %s, file name %s", dir, ze.getName());
                            }
                        }
                    }
                    zIn.close();
                } catch (Exception e) {
                    // Any other error ends the restore. Its message is shown on the UI thread, and
                    // the method returns before the restart step, even if a database entry was
                    // already restored.
                    Logger.error(e, "restoreBackupFromZip failure");
                    String toast = e.getMessage();
                    final Activity activity = getActivity();
                    if (activity != null)
                        activity.runOnUiThread(new RestoreErrorToast(this, toast));
                    return;
                }

                // An archive with no database entry reports invalid_db.
                if (!success) {
                    String toast = getString(R.string.invalid_db);
                    final Activity activity = getActivity();
                    if (activity != null)
                        activity.runOnUiThread(new RestoreErrorToast(this, toast));
                }
            }
        } else if (fileName.endsWith(".db")) {
            if (fileName.contains("backup")) {

            }
            // A failure in the .db path is shown as a toast here, so it does not reach the caller.
            try {
                restoreDatabase(inputStream);
                clearDefaultBook();
                showRestartDialog();
            } catch (Exception e) {
                Logger.recordException(e);
                Toast.makeText(getContext(), getString(R.string.toast_restore_error) + e.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else
            throw new IllegalStateException("no file type supported: " + fileName);

        if (success) {
            clearDefaultBook();
            showRestartDialog();
        }
    }

    /**
     * Checks that the bytes open as SQLite with a JournalEntry table, then copies them over
     * mirario.db. An unreadable stream or a failed check throws RuntimeException.
     */
    public final void restoreDatabase(InputStream inputStream) {

        // The whole stream is buffered in memory so that the same bytes can be checked in a
        // scratch file and then copied again over the live database.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024];
            int length;
            try {
                while ((length = inputStream.read(buffer, 0, buffer.length)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, length);
                }
            } catch (final Throwable throwable) {
                throw throwable;
            }
        } catch (final IOException ex) {
            throw new RuntimeException(getString(R.string.generic_exception), ex);
        }

        byte[] dbBytes = byteArrayOutputStream.toByteArray();
        ByteArrayInputStream bi = new ByteArrayInputStream(dbBytes);
        boolean dbIntegrity = true;
        File dir = null;
        try {
            // The scratch copy is temp.db in the app-private test directory. Opening it read-only
            // and querying JournalEntry throws when the bytes are not SQLite or the table is
            // missing, which marks the check as failed.
            dir = getContext().getDir("test", Context.MODE_PRIVATE);
            File f = new File(dir, "temp.db");

            AppUtils.copyToFile(bi, f);

            SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null,
                    SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery("select 1 from JournalEntry", null);

            int c = -1;
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                c = cursor.getInt(0);
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            Logger.error(e, "dbIntegrity check failed");
            dbIntegrity = false;
        }
        if (dbIntegrity) {
            // the temporary copy is only removed after a successful check
            try {
                for (File file : dir.listFiles()) {
                    file.delete();
                }
            } catch (Exception e) {
            }
        }

        // use app context to close the db
        if (dbIntegrity) {
            // The running database is closed before its file is replaced, so that no connection
            // to the old file is open when the restored one is opened below.
            if (AppDatabase.instance != null) {
                AppDatabase.instance.close();
            }
            File destination = new File(getContext().getDatabasePath("mirario.db").getPath());
            // reset rewinds the byte stream to its start, because the scratch copy already read it
            // to the end.
            bi.reset();
            AppUtils.copyToFile(bi, destination);
            // Leftover -wal and -shm files belong to the old database; deleting them keeps SQLite
            // from applying the old journal to the restored file. A file that was already absent
            // does not produce a warning.
            File newFile = new File(getContext().getDatabasePath("mirario.db-wal").getPath());
            boolean deleteSuccess = newFile.delete();
            if (newFile.exists() && !deleteSuccess) {
                Logger.warn("Unable To delete wal file");
            }
            newFile = new File(getContext().getDatabasePath("mirario.db-shm").getPath());
            deleteSuccess = newFile.delete();
            if (newFile.exists() && !deleteSuccess) {
                Logger.warn("Unable To delete shm file");
            }

            // A separate Room instance with the same file name and callbacks is built and opened
            // once, so its callbacks run on the restored file, then it is closed again.
            final Context context = getActivity().getApplicationContext();
            RoomDatabase.Builder builder = Room.databaseBuilder(context, AppDatabase.class, "mirario.db");
            builder.addCallback(new JournalDatabaseCallback(context));
            builder.addCallback(new TimestampMigration());
            AppDatabase appDatabase = (AppDatabase) builder.build();
            // Opening runs TimestampMigration, which marks every restored row as updated now.
            appDatabase.getOpenHelper().getWritableDatabase();
            if (appDatabase.isOpen()) {
                appDatabase.close();
            }
        } else {
            throw new RuntimeException(getString(R.string.invalid_db));
        }
    }

    /**
     * Shows the stored last_sync value as the summary; a StoreException leaves the summary empty.
     * It needs lastSyncPreference to be set, and any other error is logged.
     */
    public final void updateLastSynced() {
        try {
            Context context = getContext();
            if (context != null) {
                String lastSynced = "";
                KeyValueStore<PreferenceRecord> model = new SyncSettings(context);
                try {
                    lastSynced = model.get("last_sync");
                } catch (StoreException ignore) {
                }

                lastSyncPreference.setSummary(lastSynced);
            }
        } catch (Exception e) {
            Logger.error(e,"setLastSynced");
        }
    }

    /**
     * The last Google account decides the state. With an account, its email becomes the summary
     * and last-sync and logout are shown; without one, the summary is not_signed_in and both are
     * hidden.
     */
    public final void updateSignInState(Preference signInPref, Preference logoutPref) {
        // Check for existing Google Sign In account, if the user is already signed in
        // the GoogleSignInAccount will be non-null.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(signInPref.getContext());

        if (account != null) {
            signInPref.setSummary(account.getEmail());
            lastSyncPreference.setVisible(true);
            logoutPref.setVisible(true);
        } else {
            signInPref.setSummary(signInPref.getContext().getString(R.string.not_signed_in));
            lastSyncPreference.setVisible(false);
            logoutPref.setVisible(false);
        }
    }

    /**
     * Asks whether to sync now; Yes starts a manual sync on the host activity and logs the event.
     * The stock sync icon is tinted with colorText. If loading the icon fails, the untinted icon
     * already set on the builder stays.
     */
    public final void showSyncNowDialog() {
        Context context = getContext();
        Drawable iconDrawable = null;
        try {
            iconDrawable = context.getResources().getDrawable(android.R.drawable.stat_notify_sync);
            AppUtils.tintDrawable(iconDrawable, AppUtils.getThemeColor(R.attr.colorText, context));
        } catch (Exception e) {
            Logger.warn(e, "changeColor");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, AppUtils.resolveThemeAttribute(R.attr.otherAlertDialogTheme, context)))
                .setIcon(android.R.drawable.stat_notify_sync)
                .setTitle(R.string.sync)
                .setMessage(R.string.sync_now_ask)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The cast relies on the host being a BackupSettingsActivity; a null
                        // activity skips the sync.
                        final BackupSettingsActivity backupSettingsActivity = (BackupSettingsActivity) getActivity();
                        if (backupSettingsActivity != null) {
                            backupSettingsActivity.startManualSync();
                            logEvent("MANUAL_SYNC_SETTING");
                        }
                    }
                }).setNegativeButton(R.string.no, null);
        if (iconDrawable != null)
            builder.setIcon(iconDrawable);
        AppUtils.showDialog(context, builder.create());
    }

    /**
     * Shows a one-step tutorial over this fragment's view and runs callback through
     * TutorialCallbackAdapter when it finishes. It shows only while tutorial_setting_sync is true,
     * then writes false, so later calls run the callback at once. Without an activity or a view it
     * returns, and the callback is never run.
     */
    public final void showSyncTutorial(final Callback<Void> callback) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            Logger.debug("activity is null in SettingsFragment#showTutorial, not showing tutorial");
            return;
        }

        View view = getView();
        if (view == null) {
            Logger.debug("view is null in selectTemplate#showTutorial, not showing tutorial");
            return;
        }
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean shown = sharedPreferences.getBoolean("tutorial_setting_sync", false);
        if (shown) {
            try {
                PromptStyle myPrompt = new PromptStyle();
                TutorialPrompt prompt = new TutorialPrompt(activity);
                prompt.finishListener = new TutorialCallbackAdapter(callback);

                prompt.style = myPrompt;
                prompt.addStep(view, getString(R.string.sync_summary) + "\n\n" + getString(R.string.tutorial_sync), getString(R.string.ok), new PromptAction(11));
                // show runs only when addStep actually added a step.
                if (prompt.steps.size() > 0) {
                    prompt.show();
                }
            } catch (Exception e) {
                Logger.error(e, "exception on select tutorial");
            }
            // The flag is cleared even if building or showing the prompt threw.
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("tutorial_setting_sync", false);
            editor.commit();
        } else {
            if (callback != null)
                callback.onResult(null);
        }
    }
}
