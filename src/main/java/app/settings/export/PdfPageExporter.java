/*
 * Lays out each journal entry group on the UI thread with JournalFragment.populateCards and draws
 * it as one page of a PdfDocument, then hands the finished document to the callback. exportPages
 * loops on the calling thread, checking free memory and publishing progress for each group, and
 * posts one runnable per group with runOnUiThread. The runnables share the document and the export
 * view group, and each reads the task's cancelled flag before drawing.
 */
package app.settings.export;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.assets.AssetCache;
import app.crypto.AbortException;
import app.crypto.Callback;
import app.crypto.ErrorCodeException;
import app.journal.JournalEntry;
import app.journal.JournalEntryGroup;
import app.journal.MarkerOrderComparator;
import app.journal.TemplateHolder;
import app.journal.fragment.JournalFragment;
import app.pdf.PdfDocument;
import mirario.diary.journal.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Renders entries for the PDF export on the UI thread and reports page progress to the parent task so that its
 * notification can be updated.
 */
public final class PdfPageExporter implements PagedEntryExporter<PdfDocument> {

    public final PdfExportTask exportTask;

    public PdfPageExporter(PdfExportTask exportTask) {
        this.exportTask = exportTask;
    }

    @Override
    public void exportPages(final Activity activity, final List<JournalEntryGroup> entriesInRange, Callback<PdfDocument> callback) {

        ViewGroup viewGroup = exportTask.groupRef.get();
        viewGroup.getWidth();
        viewGroup.getHeight();
        // The asset cache is filled from the application context only on first use, so later
        // exports reuse it.
        if (AssetCache.context == null) {
            AssetCache.assets = (AssetCache.context = activity.getApplicationContext()).getAssets();
        }
        final PdfDocument document = new PdfDocument();
        for (int index = 0; index < entriesInRange.size(); index++) {
            final JournalEntryGroup entry = entriesInRange.get(index);
            // A collection is requested before each group so freeMemory reflects live data; below
            // 2,000,000 bytes free in the current heap the document is closed and
            // ErrorCodeException carries the index of the group that could not be exported.
            Runtime.getRuntime().gc();
            Runtime runtime = Runtime.getRuntime();
            long freeMemory = runtime.freeMemory();
            if (freeMemory < 2000000) {
                try {
                    document.close();
                } catch (IOException ignored) {
                    // ignore
                }
                throw new ErrorCodeException(index);
            }
            final int pageIndex = index;
            // Sent as {total, index}, so the notification counts pages from 0.
            PdfExportTask.publishPageProgress(exportTask, new Integer[]{entriesInRange.size(), pageIndex});
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent only supplies layout parameters; the inflated view is not attached to it.
            final View rootView = layoutInflater.inflate(R.layout.fragment_journal, viewGroup, false);

            // Runnables posted from one thread run in posting order, so the one for the last index
            // runs after every earlier page is drawn and is the one that passes on the document.
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    JournalFragment fragment = new JournalFragment();
                    List<String> pages = new ArrayList<String>();
                    try {
                        // Set when the notification's cancel action stopped the export.
                        if (exportTask.cancelled) {
                            throw new AbortException();
                        }
                        List<TemplateHolder> templates = entry.sortedTemplates();
                        fragment.date = entry.entry.date;
                        List markers = new ArrayList();
                        for (int templateIndex = 0; templateIndex < templates.size(); templateIndex++) {
                            markers.add(templates.get(templateIndex).singleTemplate());
                        }
                        JournalEntry journalEntry = entry.entry;
                        // Markers are sorted in place on the group before populateCards uses them.
                        Collections.sort(entry.markers, new MarkerOrderComparator());
                        fragment.populateCards(markers, rootView, activity, journalEntry, entry.markers, true, false);
                    } catch (AbortException e) {
                        // A cancelled export removes the notification and closes the document;
                        // runnables still queued see the same flag and return too, so no page run
                        // after cancelling reaches the callback.
                        try {
                            exportTask.cancelExport();
                            document.close();
                        } catch (Exception ignored) {
                            // ignore
                        }
                        return;
                    }
                    // The day is laid out at the export view's width and drawn as one page; the
                    // last day hands the finished document on.
                    rootView.measure(View.MeasureSpec.makeMeasureSpec(viewGroup.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                    rootView.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
                    rootView.draw(document.startPage(rootView.getMeasuredWidth(), rootView.getMeasuredHeight()));
                    if (pageIndex == entriesInRange.size() - 1) {
                        callback.onResult(document);
                    }
                }
            };
            exportTask.activityRef.get().runOnUiThread(runnable);
        }
    }
}
