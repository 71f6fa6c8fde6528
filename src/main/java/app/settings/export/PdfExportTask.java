package app.settings.export;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ViewGroup;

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

/**
 * Runs the PDF export in the background and shows page progress in a notification with id 2, which
 * carries a cancel action.
 */
public final class PdfExportTask extends AsyncTask<Void, Integer, Integer> {
    public final List<JournalEntryGroup> entries;
    public Callback<Triple<PdfDocument, String, Activity>> callback;
    public WeakReference<Activity> activityRef;
    public c0.s_2 notifier;
    public WeakReference<ViewGroup> groupRef;
    public boolean running;
    public final String title;

    public PdfExportTask(Callback<Triple<PdfDocument, String, Activity>> callback, Activity activity, c0.s_2 notifier, ViewGroup viewGroup, List<JournalEntryGroup> entries) {
        this.callback = callback;
        activityRef = new WeakReference<Activity>(activity);
        this.notifier = notifier;
        groupRef = new WeakReference<ViewGroup>(viewGroup);
        this.entries = entries;
        title = AppUtils.formatDateRange(entries);
    }

    /**
     * Uses id 2, the same id the progress updates pass. It also clears the static reference set in
     * doInBackground.
     */
    public void cancelExport() {
        notifier.b.cancel(null, 2);
        FontManager.cachedAd = null;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        // Keeps this task in a static field while exporting; cancelExport sets it back to null.
        FontManager.cachedAd = PdfExportTask.this;
        PdfPageExporter exporter = new PdfPageExporter(PdfExportTask.this);
        try {
            AppUtils.runPdfTaskAsync(callback, exporter, activityRef.get(), entries);
        } catch (Exception e) {
            Logger.logError(e, "PDF export failed");
            cancelExport();
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values come from publishPageProgress as {total count, current 0-based index}.
        Integer count = values[0];
        Integer page = values[1];

        Intent intent = new Intent(activityRef.get(), NotificationActionService.class).setAction("cancel_pdf");
        // FLAG_CANCEL_CURRENT replaces the previous cancel intent on every update. Android 12 and
        // later require an explicit mutability flag.
        PendingIntent pendingIntent = PendingIntent.getService(activityRef.get(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        c0.o_2 builder = new c0.o_2(activityRef.get(), "channel_pdf_download");
        builder.w.icon = R.drawable.ic_dailydiary_notification;
        builder.e("PDF " + title);

        builder.d(activityRef.get().getString(R.string.pdf_generation) + " (" + values[1] + "/" + values[0] + ")");

        builder.j = -1;
        builder.f(Notification.FLAG_ONGOING_EVENT, true);
        builder.f(Notification.FLAG_ONLY_ALERT_ONCE, true);

        c0.l_2 action = new c0.l_2(R.drawable.ic_dailydiary_notification, activityRef.get().getResources().getString(R.string.cancel), pendingIntent);
        builder.b.add(action);
        builder.h(values[0], values[1]);
        notifier.b(2, builder.a());
    }

    // lets the page exporter publish progress, which AsyncTask only allows from subclasses
    public static void publishPageProgress(PdfExportTask task, Integer[] values) {
        task.publishProgress(values);
    }

    @Override
    protected void onPostExecute(Integer result) {
    }
}
