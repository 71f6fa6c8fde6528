/*
 * Background task driving a PDF export of journal entry groups. onPreExecute creates the
 * notification channel, doInBackground registers the task in FontManager.runningPdfExport and
 * hands a PdfPageExporter to AppUtils.runPdfTaskAsync, and the exporter's page progress comes back
 * through publishPageProgress to onProgressUpdate, which refreshes an ongoing notification with id
 * 2. cancelExport removes that notification and clears the registration, while the cancelled flag
 * is read by the exporter's page runnables.
 */
package app.settings.export;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.crypto.AppUtils;
import app.crypto.Callback;
import app.crypto.FontManager;
import app.crypto.Triple;
import app.journal.JournalEntryGroup;
import logging.Logger;
import app.pdf.PdfDocument;
import mirario.diary.journal.R;
import mirario.diary.journal.common.NotificationActionService;

import java.lang.ref.WeakReference;
import java.util.List;

public final class PdfExportTask extends AsyncTask<Void, Integer, Integer> {
    public final List<JournalEntryGroup> entries;
    public Callback<Triple<PdfDocument, String, Activity>> callback;
    /**
     * Weak references keep the task from holding the activity and export view alive; each use goes
     * through get.
     */
    public WeakReference<Activity> activityRef;
    public NotificationManagerCompat notifier;
    public WeakReference<ViewGroup> groupRef;
    /**
     * Read by PdfPageExporter before each page is laid out.
     */
    public boolean cancelled;
    public final String title;

    public PdfExportTask(Callback<Triple<PdfDocument, String, Activity>> callback, Activity activity, NotificationManagerCompat notifier, ViewGroup viewGroup, List<JournalEntryGroup> entries) {
        this.callback = callback;
        activityRef = new WeakReference<Activity>(activity);
        this.notifier = notifier;
        groupRef = new WeakReference<ViewGroup>(viewGroup);
        this.entries = entries;
        // Worded from the entries' dates and shown in the notification title.
        title = AppUtils.formatDateRange(entries);
    }

    public void cancelExport() {
        // Id 2 with no tag is the same notification that onProgressUpdate posts, so this removes
        // the progress display.
        notifier.cancel(null, 2);
        FontManager.runningPdfExport = null;
    }

    /**
     * The progress, saved and share notifications all post on channel_pdf_download, so it is made
     * here, before the first of them.
     */
    @Override
    protected void onPreExecute() {
        notifier.createNotificationChannel(new NotificationChannelCompat.Builder("channel_pdf_download",
                NotificationManagerCompat.IMPORTANCE_LOW).setName(activityRef.get().getString(R.string.pdf_generation)).build());
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        FontManager.runningPdfExport = PdfExportTask.this;
        PdfPageExporter exporter = new PdfPageExporter(PdfExportTask.this);
        try {
            // Exceptions that reach this call are logged and end the export through cancelExport.
            AppUtils.runPdfTaskAsync(callback, exporter, activityRef.get(), entries);
        } catch (Exception e) {
            Logger.logError(e, "PDF export failed");
            cancelExport();
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Values arrive as {total, zero-based index} from PdfPageExporter; with 5 groups the third
        // gives the text "(2/5)" and a bar at 2 of 5.
        Integer count = values[0];
        Integer page = values[1];

        Intent intent = new Intent(activityRef.get(), NotificationActionService.class).setAction("cancel_pdf");
        // FLAG_CANCEL_CURRENT replaces the previous cancel intent on each update, and
        // FLAG_IMMUTABLE keeps the receiving side from altering it.
        PendingIntent pendingIntent = PendingIntent.getService(activityRef.get(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(activityRef.get(), "channel_pdf_download");
        builder.setSmallIcon(R.drawable.ic_dailydiary_notification);
        builder.setContentTitle("PDF " + title);

        builder.setContentText(activityRef.get().getString(R.string.pdf_generation) + " (" + page + "/" + count + ")");

        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        // Ongoing with only-alert-once, so repeated updates refresh the notification silently and
        // it cannot be swiped away.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);

        NotificationCompat.Action action = new NotificationCompat.Action(R.drawable.ic_dailydiary_notification, activityRef.get().getResources().getString(R.string.cancel), pendingIntent);
        builder.addAction(action);
        builder.setProgress(count, page, false);
        notifier.notify(2, builder.build());
    }

    // lets the page exporter publish progress, which AsyncTask only allows from subclasses
    public static void publishPageProgress(PdfExportTask task, Integer[] values) {
        task.publishProgress(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
    }
}
