/*
 * Drives text and PDF export of journal entries from a preferences screen. A preference click
 * opens a date-range dialog, and a context menu then offers saving to a file or sharing. Saving
 * asks the system document picker for a destination, first requesting storage permissions below
 * API 33. Every path loads entries through loadEntriesForExport using selectedDates and book, then
 * hands them to a callback that writes text, builds a PDF or shares. selectedDates and book
 * survive recreation through the saved instance state.
 */
package app.export;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.internal.view.SupportMenu;
import androidx.core.view.MenuCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.crypto.AppUtils;
import app.crypto.Callback;
import app.crypto.Triple;
import app.journal.Book;
import app.journal.JournalEntryGroup;
import app.journal.Template;
import app.journal.viewmodel.EntryPagingViewModel;
import app.journal.viewmodel.JournalViewModel;
import logging.Logger;
import app.pdf.PdfDocument;
import app.settings.export.PdfExportTask;
import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.settings.submenus.ExportSettingsActivity;
import mirario.diary.journal.common.NotificationActionService;
import converters.DateUtils2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExportSettingsFragment extends PreferenceFragmentCompat {

    /**
     * The journal being exported: its id selects the entries and its name starts the file name. It
     * is restored in onCreate and is null until set.
     */
    public Book book;
    /**
     * Read by ExportPreferenceListener to gate PDF export and by updatePdfLockIcon to pick the
     * icon.
     */
    public boolean isPremium;
    /**
     * Passed to the PDF task and handlers, and used here to post the saved-PDF notification.
     */
    public NotificationManagerCompat notificationManager;
    /**
     * "text_export" or "pdf_export", set by the date-range dialog before it opens the context menu.
     */
    public String exportKind;
    /**
     * Dates of the export range; ExportEntriesObserver uses only the first and the last as bounds.
     */
    public ArrayList<Date> selectedDates = new ArrayList();
    public FirebaseAnalytics analytics;

    /**
     * Read and write must both be granted; if either is missing this returns false, which leads to
     * a permission request.
     */
    public boolean hasStoragePermissions() {
        if (this.getContext().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || this.getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Inflates the export preferences, attaches one shared click listener to both export items,
     * and sets the PDF lock icon from isPremium.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        FragmentActivity activity = getActivity();
        Context context = getContext();
        setPreferencesFromResource(R.xml.settings_menu_export, rootKey);

        ExportPreferenceListener listener = new ExportPreferenceListener(this, activity);
        findPreference("export_text").setOnPreferenceClickListener(listener);
        findPreference("export_pdf").setOnPreferenceClickListener(listener);

        updatePdfLockIcon();
    }

    /**
     * Logs an analytics event with an empty bundle. Any exception is logged and swallowed, so a
     * failed log never stops the export click.
     */
    public void logEvent(String val) {
        try {
            Bundle bundle = new Bundle();
            analytics.logEvent(val, bundle);
        } catch (Exception e) {
            Logger.logHandledException(e);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Dispatches the four export menu items; any other id throws IllegalStateException. Saving
     * opens a document picker, while sharing loads entries right away.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.export_local) {
            logEvent("TEXT_LOCAL");
            // From API 33 (Tiramisu) the storage permission check is skipped and the picker opens
            // directly. Below it, a missing permission triggers a request with code 3222, which
            // maps back to createTextFile.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                createTextFile();
            } else if (!hasStoragePermissions()) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3222);
            } else {
                createTextFile();
            }

        } else if (id == R.id.export_share) {
            logEvent("TEXT_SHARE");
            // ExportDataCallback receives the loaded entry list and bridges it to the triple-typed
            // share callback.
            Callback<Triple<String, String, Context>> cb = new TextShareConsumer(this);
            loadEntriesForExport(new ExportDataCallback(this, cb), selectedDates, book.id);
        } else if (id == R.id.export_pdf_local) {
            logEvent("PDF_LOCAL");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                createPdfFile();
            } else if (!hasStoragePermissions()) {
                // Request code 3221 is the PDF counterpart of 3222; onRequestPermissionsResult
                // retries createPdfFile when permission is granted.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3221);
            } else {
                createPdfFile();
            }
        } else if (id == R.id.export_pdf_share) {
            // PDF share skips the picker: the entries go to PdfGenerationCallback, which is given
            // PdfShareHandler and the notification manager.
            logEvent("PDF_SHARE");
            Context context = getActivity().getApplicationContext();
            Callback<List<JournalEntryGroup>> entriesCallback = new PdfGenerationCallback(this, new PdfShareHandler(this, context, notificationManager), notificationManager);
            Toast.makeText(context, R.string.starting_pdf, Toast.LENGTH_LONG).show();
            loadEntriesForExport(entriesCallback, selectedDates, book.id);
        } else {
            throw new IllegalStateException(id + " is not a valid id");
        }
        return true;
    }

    public void createPdfFile() {
        // Locale.US keeps the date in ASCII digits whatever the device locale; a book named Travel
        // gives "Travel - yyyy-MM-dd.pdf" with today's date filled in.
        String americanDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String fileName = book.name + " - " + americanDate + ".pdf";
        // Request code 10 routes the picker result to the PDF branch of onActivityResult; text
        // uses 9.
        startFileCreation(10, "application/pdf", fileName);
    }

    public void createTextFile() {
        String americanDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        String fileName = book.name + " - " + americanDate + ".txt";
        startFileCreation(9, "text/plain", fileName);
    }

    /**
     * Restores the date range and book written by onSaveInstanceState, parsing the dates back from
     * their DateUtils2 string form. A missing date list keeps the empty default.
     */
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            ArrayList<String> list = savedInstanceState.getStringArrayList("selectedDatesExport");
            if (list != null) {
                ArrayList<Date> dates = new ArrayList<>();
                for (String date : list) {
                    dates.add(DateUtils2.parseDate(date));
                }
                this.selectedDates = dates;
            }
            this.book = savedInstanceState.getParcelable("selectedBook");
        }
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // exportKind picks which menu to inflate; any value other than the two known kinds adds no
        // export items.
        final String preference = exportKind;

        MenuInflater inflater = getActivity().getMenuInflater();
        if ("text_export".equals(preference)) {
            inflater.inflate(R.menu.export_text_context_menu, menu);
        } else if ("pdf_export".equals(preference)) {
            inflater.inflate(R.menu.export_pdf_context_menu, menu);
        }
        // Group dividers are set directly on SupportMenu menus; for other menus only from API 28.
        if (menu instanceof SupportMenu) {
            SupportMenu xMenu = (SupportMenu) menu;
            xMenu.setGroupDividerEnabled(true);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            MenuCompat.setGroupDividerEnabled(menu, true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, which is the write permission because it was requested
        // first. A denied or empty result does nothing.
        if (requestCode == 3221) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createPdfFile();
            }
        } else if (requestCode == 3222) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createTextFile();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Dates are saved as DateUtils2 strings to fit putStringArrayList; onCreate parses them
        // back.
        ArrayList<String> list = new ArrayList<>();
        for (Date date : selectedDates) {
            list.add(DateUtils2.formatDate(date));
        }
        outState.putStringArrayList("selectedDatesExport", list);
        outState.putParcelable("selectedBook", book);
    }

    /**
     * Opens the system create-document picker for a file of the given MIME type and suggested
     * name, and the result arrives in onActivityResult under code. It does nothing when the
     * fragment is not attached, since startActivityForResult needs a host.
     */
    public void startFileCreation(int code, String type, String filename) {
        if (!this.isAdded()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_TITLE, filename);

        try {
            startActivityForResult(intent, code);
            // skipLifecycleActions is raised only once the picker has actually launched.
            DiaryApplication.skipLifecycleActions = true;
        } catch (ActivityNotFoundException e) {
            // Retry with a generic MIME type
            Intent intent2 = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent2.addCategory(Intent.CATEGORY_OPENABLE);
            // A picker that rejects the specific MIME type may still accept any type; if this also
            // fails, the export ends after logging.
            intent2.setType("*/*");
            intent2.putExtra(Intent.EXTRA_TITLE, filename);
            try {
                startActivityForResult(intent2, code);
                DiaryApplication.skipLifecycleActions = true;
            } catch (ActivityNotFoundException e2) {
                Logger.logExceptionWithMessage(e2, "activity not found 2nd time");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Code 9 means the user picked a destination for the text export; a cancelled picker
        // returns without loading entries.
        if (requestCode == 9) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            final Uri fileUri = data.getData();
            Callback<Triple<String, String, Context>> cb = new Callback<Triple<String, String, Context>>() {
                @Override
                public void onResult(Triple<String, String, Context> triple) {
                    // triple.first is the export text, written as UTF-8; triple.third supplies the
                    // context for the media scan and the toasts.
                    Context context = triple.third;
                    // Mode "w" opens the picked document for writing through the content resolver,
                    // since there is no file path for it.
                    try (ParcelFileDescriptor descriptorFile = getActivity().getContentResolver().
                                openFileDescriptor(fileUri, "w");
                         FileOutputStream fo = new FileOutputStream(descriptorFile.getFileDescriptor())) {
                        fo.write(triple.first.getBytes(Charset.forName("UTF-8")));
                        fo.close();
                        descriptorFile.close();
                        AppUtils.scanMediaFile(fileUri, context);

                    } catch (Exception e) {
                        Logger.logExceptionWithMessage(e, "Exception when exporting as text to device");
                        // Toasts go through runOnUiThread because this callback may run off the
                        // main thread, and they are skipped once the fragment is detached.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new ShowErrorToast(context));
                        }
                        return;
                    }
                    if (getActivity() != null) {
                        String toastMsg = getResources().getString(R.string.backup_successful);
                        getActivity().runOnUiThread(new ShowMessageToast(context, toastMsg));
                    }
                }
            };
            final ArrayList<Date> selectedDatesCb = this.selectedDates;
            loadEntriesForExport(new ExportDataCallback(this, cb), selectedDatesCb, book.id);
        } else if (requestCode == 10) {
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            final Uri fileUri = data.getData();
            Callback<Triple<PdfDocument, String, Context>> pdfFileCallback = new Callback<Triple<PdfDocument, String, Context>>() {
                @Override
                public void onResult(Triple<PdfDocument, String, Context> triple) {
                    Context context = triple.third;
                    // The PdfDocument is a resource here too, so it is closed even when opening or
                    // writing fails; triple.third must be an Activity for the casts.
                    try (PdfDocument document = triple.first;
                         ParcelFileDescriptor descriptorFile = ((Activity) triple.third).getContentResolver().openFileDescriptor(fileUri, "w");
                         FileOutputStream fo = new FileOutputStream(descriptorFile.getFileDescriptor())) {
                        triple.first.writeTo(fo);
                        triple.first.close();
                        fo.close();
                        descriptorFile.close();
                        AppUtils.scanMediaFile(fileUri, context);
                    } catch (IOException e) {
                        Logger.logExceptionWithMessage(e, "Exception when exporting as pdf to file");
                        ((Activity) triple.third).runOnUiThread(new ShowErrorToastFromFragment(ExportSettingsFragment.this));
                        return;
                    }

                    // Success, notify user that download is complete
                    Intent intent = new Intent(context, NotificationActionService.class).setData(fileUri).setAction("view_pdf");
                    // Tapping the notification starts NotificationActionService with action
                    // view_pdf, the file Uri as data and the name as an extra.
                    intent.putExtra("filename", triple.second);
                    // FLAG_IMMUTABLE is required for pending intents from API 31.
                    // FLAG_CANCEL_CURRENT replaces any earlier one with request code 0, so the
                    // notification opens the newest file.
                    PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context, "channel_pdf_download");
                    builder.setSmallIcon(R.drawable.ic_dailydiary_notification);
                    builder.setContentTitle("PDF " + triple.second);
                    builder.setContentText(context.getString(R.string.pdf_saved));
                    // low priority
                    builder.setPriority(NotificationCompat.PRIORITY_LOW);
                    builder.setOngoing(false);
                    builder.setOnlyAlertOnce(true);
                    // A max of zero with indeterminate false removes any progress bar from the
                    // notification.
                    builder.setProgress(0, 0, false);
                    builder.setContentIntent(pendingIntent);
                    // Fixed id 2, so a later PDF save replaces this notification instead of adding
                    // another.
                    notificationManager.notify(2, builder.build());

                    if (getActivity() != null) {
                        String toastMsg = getResources().getString(R.string.pdf_saved);
                        getActivity().runOnUiThread(new ShowMessageToastFromFragment(ExportSettingsFragment.this, toastMsg));
                    }
                }
            };
            // If building or starting PdfExportTask throws, the export is cancelled when the task
            // exists, the error is logged and an error toast is shown.
            Callback<List<JournalEntryGroup>> entriesCallback = new Callback<List<JournalEntryGroup>>() {
                @Override
                public void onResult(List<JournalEntryGroup> result) {
                    PdfExportTask pdfTask = null;
                    try {
                        // The task is built with the loaded entries, and pdfFileCallback receives
                        // the finished document.
                        pdfTask = new PdfExportTask((Callback) pdfFileCallback, getActivity(), notificationManager, (ViewGroup) getView(), result);
                        pdfTask.execute();
                    } catch (Exception e) {
                        Logger.logExceptionWithMessage(e, "PDF Generation failed");
                        Toast.makeText(DiaryApplication.application, R.string.generic_exception, Toast.LENGTH_LONG).show();
                        if (pdfTask != null) {
                            pdfTask.cancelExport();
                        }
                    }
                }
            };
            // Shown before entries are requested, since everything after this runs when the
            // LiveData emits.
            Toast.makeText(getContext(), R.string.starting_pdf, Toast.LENGTH_LONG).show();
            loadEntriesForExport(entriesCallback, selectedDates, book.id);
        }
    }

    public void updatePdfLockIcon() {
        Preference pdfPref = findPreference("export_pdf");
        // Called from onCreatePreferences only, so a later change to isPremium needs another call to refresh the
        // icon.
        if (isPremium) {
            pdfPref.setIcon(null);
        } else {
            pdfPref.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lock, null));
        }
    }

    /**
     * Waits for the templates LiveData to emit; then ExportEntriesObserver, carrying callback,
     * queries the entries of bookId between the first and last dates. The host must be an
     * ExportSettingsActivity or the cast fails.
     */
    public void loadEntriesForExport(Callback<List<JournalEntryGroup>> callback, List<Date> dates, Long bookId) {
        ExportSettingsActivity activity = (ExportSettingsActivity) getActivity();
        JournalViewModel statusViewModel = activity.statusViewModel;
        EntryPagingViewModel exportViewModel = activity.exportViewModel;
        LiveData<List<Template>> liveData = statusViewModel.getTemplates();
        liveData.observe(activity, new ExportEntriesObserver(liveData, dates, exportViewModel, bookId, activity, callback));
    }
}
