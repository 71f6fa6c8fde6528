/*
 * Background task that builds the text export: doInBackground hands a TextExporter, the callback,
 * the activity and the entry groups to AppUtils.runPdfTask on the worker thread, and any exception
 * from it is only logged. The progress and post-execute hooks do nothing, so results reach the
 * caller only through the callback.
 */
package app.settings.export;

import android.app.Activity;
import android.os.AsyncTask;

import app.crypto.AppUtils;
import app.crypto.Callback;
import app.crypto.Triple;
import app.journal.JournalEntryGroup;
import logging.Logger;

import java.lang.ref.WeakReference;
import java.util.List;

public final class TextExportTask extends AsyncTask<Void, Integer, Integer> {
    public Callback<Triple<String, String, Activity>> callback;

    /**
     * Weakly held so the task does not keep the activity alive; TextExporter reads it to post work
     * to the UI thread.
     */
    public WeakReference<Activity> activityRef;

    public final List<JournalEntryGroup> entries;
    public TextExportTask(Callback<Triple<String, String, Activity>> callback,
                   Activity activity, List<JournalEntryGroup> selectedDates) {
        this.callback = callback;
        activityRef = new WeakReference<>(activity);
        entries = selectedDates;
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        TextExporter exporter = new TextExporter(this);
        try {
            AppUtils.runPdfTask(callback, exporter,
                    activityRef.get(), entries);
        } catch (Exception e) {
            Logger.logWarning(e, "PDF export failedw");
        }
        return 0;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    protected void onPostExecute(Integer result) {
    }
}
