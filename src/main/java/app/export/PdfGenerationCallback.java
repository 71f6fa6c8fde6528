package app.export;

import timber.log.Timber;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import app.crypto.Callback;
import app.settings.export.PdfExportTask;
import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;

import java.util.List;

/*
 * The callback for the export data to PDF operation. Creates a new export task for the
 * given list and starts it.
 */
public final class PdfGenerationCallback implements Callback {

    /**
     * Holds the consumer and the notifier until onResult, so the export task is built only once the
     * entries arrive.
     */
    public final Callback consumer;
    public final ExportSettingsFragment fragment;
    public final NotificationManagerCompat notifier;

    public PdfGenerationCallback(ExportSettingsFragment fragment,
                          Callback consumer, NotificationManagerCompat notifier) {
        this.fragment = fragment;
        this.consumer = consumer;
        this.notifier = notifier;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onResult(Object result) {

        // The task stays null if its constructor throws, so cancelExport runs only when execute
        // itself fails.
        PdfExportTask task = null;
        List entries = (List) result;

            try {
                task = new PdfExportTask(this.consumer,
                        this.fragment.getActivity(),
                        this.notifier,
                        (ViewGroup) this.fragment.getView(),
                        entries);
                task.execute();

            } catch (Exception e) {
                Timber.w(e, "PDF Generation failed");
                Toast.makeText(DiaryApplication.application, R.string.generic_exception, Toast.LENGTH_LONG).show();
                if (task != null) {
                    task.cancelExport();
                }
            }

    }
}
