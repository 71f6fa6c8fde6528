/*
 * Settings screen that wires click listeners onto the preferences from settings_menu and runs the
 * plain text export. The chosen dates and book live in selectedDates and book and are saved across
 * recreation, while exportKind decides whether the export context menu gets its items. Choosing
 * save launches a create-document picker whose result, in onActivityResult, writes the text to the
 * chosen file; choosing share hands the text to ShareCallback. Both paths go through exportDates,
 * which gathers the entry groups for the dates and runs a TextExportTask whose callback receives
 * the text, a second string and the activity.
 */
package app.settings.export;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.internal.view.SupportMenu;
import androidx.core.view.MenuCompat;
import androidx.lifecycle.LiveData;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import com.google.firebase.auth.FirebaseAuth;

import app.crypto.AppUtils;
import app.crypto.Callback;
import app.crypto.Triple;
import converters.DateUtils2;
import app.journal.Book;
import app.journal.JournalEntryGroup;
import app.journal.Template;
import app.journal.viewmodel.EntryPagingViewModel;
import app.journal.viewmodel.JournalViewModel;
import logging.Logger;
import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.settings.SettingsActivity;

import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SettingsFragment extends AnalyticsPreferenceFragment {

    /**
     * Compared with "text_export" in onCreateContextMenu; any other value inflates no menu items.
     */
    public String exportKind;

    /**
     * The export dates; after recreation they come back from saved strings parsed by DateUtils2.
     */
    public List<Date> selectedDates = new ArrayList<Date>();

    /**
     * The journal whose entries are exported; its id selects the entries and its name starts the
     * export file names.
     */
    public Book book;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Dates are stored as strings from DateUtils2.formatDate and read back with parseDate in
        // onCreate, so the two formats must match.
        ArrayList<String> dateStrings = new ArrayList<String>();
        for (Date date : selectedDates) {
            dateStrings.add(DateUtils2.formatDate(date));
        }
        outState.putStringArrayList("selectedDatesExport", dateStrings);
        // The book travels as a Parcelable and is read back under the same key in onCreate.
        outState.putParcelable("selectedBook", book);
    }

    public static void showRestartDialog(SettingsFragment settingsFragment) {
        // Back presses and outside touches do not dismiss this dialog and it has only the restart
        // button, which relaunches the process through RestartClickListener.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(settingsFragment.getContext(), AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, settingsFragment.getContext())))
                .setIcon(android.R.drawable.ic_dialog_info).setCancelable(false).setTitle(R.string.restart_required)
                .setMessage(R.string.restart_description)
                .setPositiveButton(settingsFragment.getString(R.string.restart), new RestartClickListener(settingsFragment));
        AlertDialog dialog = builder.create();
        AppUtils.showAlertDialogWithFontSize(settingsFragment.getActivity(), dialog);
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_menu, rootKey);
        final Context context = getContext();
        // Each listener keeps this fragment so it can log events and show the restart dialog.
        Preference.OnPreferenceClickListener preferenceListener = new ExportTextClickListener(this);
        Preference exportText = findPreference("export_text");
        exportText.setOnPreferenceClickListener(preferenceListener);
        SwitchPreference forceEnglish = (SwitchPreference) findPreference("use_english");
        // The switch is hidden only when it is off and the device locale is already English, so a
        // user who turned it on can still turn it off.
        if (!forceEnglish.isChecked() && AppUtils.isEnglishLocale()) {
            forceEnglish.setVisible(false);
        }
        forceEnglish.setOnPreferenceClickListener(new LanguageChangeListener(this));

        SwitchPreference leftNavBar = (SwitchPreference) findPreference("left_nav_bar");
        leftNavBar.setOnPreferenceClickListener(new LeftNavBarListener(this));

        SwitchPreference screenOn = (SwitchPreference) findPreference("screen_on");
        screenOn.setOnPreferenceClickListener(new ScreenOnListener(this));

        Preference.OnPreferenceClickListener resetTutorialListener = new ResetTutorialsListener(this, context);
        Preference resetTutorials = findPreference("reset_tutorials");
        resetTutorials.setOnPreferenceClickListener(resetTutorialListener);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        // Only the text export kind has menu items; any other kind leaves the menu empty.
        if ("text_export".equals(exportKind)) {
            inflater.inflate(R.menu.export_text_context_menu, menu);
        }
        // androidx menus take the divider flag directly; platform menus support it from API 28,
        // and older ones are left without dividers.
        if (menu instanceof SupportMenu) {
            ((SupportMenu) menu).setGroupDividerEnabled(true);
        }
        else if (Build.VERSION.SDK_INT >= 28) {
            MenuCompat.setGroupDividerEnabled(menu, true);
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        Callback<Triple<String, String, Activity>> shareCallback = null;
        int itemId = item.getItemId();
        if (itemId == R.id.export_local) {
            logEvent("TEXT_LOCAL");
            // From API 33 the save goes straight to the document picker with no storage permission
            // check; below it both external storage permissions must already be granted, otherwise
            // they are requested with code 3222 and this call does not launch the picker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                launchSaveDocument();
            } else {
                boolean permission = getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (!permission) {
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    requestPermissions(permissions, 3222);
                } else {
                    launchSaveDocument();
                }
            }
            return true;
        }
        // Only export_local and export_share are handled; any other item id throws
        // IllegalStateException.
        if (itemId != R.id.export_share) {
            String id = String.valueOf(item.getItemId());
            throw new IllegalStateException(id + " is not a valid id");
        }
        logEvent("TEXT_SHARE");
        shareCallback = new ShareCallback(this);
        // ShareCallback receives the text once the TextExportTask has built it and sends it as a
        // file.
        exportDates(selectedDates, shareCallback);
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved dates replace the empty list only when their key is present; the book is read back
        // either way and may be null.
        if (savedInstanceState != null) {
            ArrayList<String> dateStrings = savedInstanceState
                    .getStringArrayList("selectedDatesExport");
            if (dateStrings != null) {
                List<Date> legacyDates = new ArrayList<Date>();
                for (String dateString : dateStrings) {
                    legacyDates.add(DateUtils2.parseDate(dateString));
                }
                selectedDates = legacyDates;
            }
            book = savedInstanceState.getParcelable("selectedBook");
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
    }

    public final void launchSaveDocument() {
        // The suggested file name is the book name, " - ", today's date as yyyy-MM-dd with US
        // digits, and ".txt".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String currentDate = formatter.format(new Date());
        String exportFileName = book.name + " - " + currentDate + ".txt";
        // A detached fragment cannot start an activity for a result, so the method stops here.
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, exportFileName);
        try {
            // Request code 9 is the one onActivityResult checks for.
            startActivityForResult(intent, 9);
            // Set only after a picker was actually started.
            DiaryApplication.skipLifecycleActions = true;
        } catch (ActivityNotFoundException e) {
            intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TITLE, exportFileName);
            try {
                startActivityForResult(intent, 9);
                DiaryApplication.skipLifecycleActions = true;
            } catch (ActivityNotFoundException e2) {
                Logger.logError(e2, "activity not found 2nd time");
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Cancelled results and other request codes are ignored.
        if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            // the document chosen by the user, to be overwritten with the exported text
            final Uri uri = resultData.getData();
            Callback<Triple<String, String, Activity>> exportCallback = new Callback<Triple<String, String, Activity>>() {
                @Override
                public void onResult(final Triple<String, String, Activity> data) {
                    Activity activity = data.third;
                    // The chosen document is opened in mode "w" and receives the text as UTF-8
                    // bytes; try-with-resources closes both the descriptor and the stream.
                    try (ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(uri, "w");
                         FileOutputStream fileOutputStream = new FileOutputStream(
                                pfd.getFileDescriptor())) {
                        Charset utf8 = Charset.forName("UTF-8");
                        fileOutputStream.write(data.first.getBytes(utf8));
                        fileOutputStream.close();
                        pfd.close();
                        AppUtils.scanMediaFile(uri, activity);
                    } catch (Exception e) {
                        Logger.logError(e, "Exception when exporting as text to device");
                        // Toasts go through runOnUiThread so they show on the UI thread whichever
                        // thread calls the callback, and are skipped when the fragment has lost
                        // its activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new ShowGenericErrorToast(activity));
                        }
                        return;
                    }
                    if (getActivity() != null) {
                        String backupSuccessful = getResources().getString(R.string.backup_successful);
                        getActivity().runOnUiThread(new ShowMessageToast(activity, backupSuccessful));
                    }
                }
            };
            exportDates(selectedDates, exportCallback);
        }
    }

    /**
     * Chains the export: DateRangeObserver is given the template LiveData, the dates, the paging
     * view model, the book id and the activity, and hands its list of entry groups to
     * dateCallback, which starts a TextExportTask that reports to the caller's callback.
     */
    public final void exportDates(List<Date> selectedDates,
                                     final Callback<Triple<String, String, Activity>> callback) {
        Callback<List<JournalEntryGroup>> dateCallback = new Callback<List<JournalEntryGroup>>() {
            @Override
            public void onResult(List<JournalEntryGroup> entries) {
                TextExportTask task = new TextExportTask(callback, getActivity(), entries);
                task.execute();
            }
        };
        Long bookId = book.id;
        // The host activity must be a SettingsActivity, which supplies both view models.
        SettingsActivity activity = (SettingsActivity) getActivity();
        JournalViewModel auxViewModel = activity.auxViewModel;
        EntryPagingViewModel pagingViewModel = activity.settingsViewModel;
        LiveData<List<Template>> liveBooks = auxViewModel.getTemplates();
        // The activity is the lifecycle owner, and each call adds a new observer to the templates
        // LiveData.
        liveBooks.observe(activity, new DateRangeObserver((LiveData) liveBooks, selectedDates, pagingViewModel, bookId, activity, dateCallback));
    }
}
