/*
 * Runs on the UI thread to append one entry group's preview to the exporter's StringBuilder and
 * then wakes the thread waiting in TextExporter.
 */
package app.settings.export;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import app.journal.JournalEntryGroup;

public final class TextPageWriter implements Runnable {
    public final TextExporter exporter;

    public final StringBuilder builder;

    public final JournalEntryGroup entry;

    public final Activity activity;

    public TextPageWriter(TextExporter exporter, StringBuilder builder,
                          JournalEntryGroup entry, Activity activity) {
        this.exporter = exporter;
        this.builder = builder;
        this.entry = entry;
        this.activity = activity;
    }

    @Override
    public void run() {
        // buildPreview returns a pair whose first part is a SpannableStringBuilder, used as plain
        // text, and whose second part is appended as is; each group becomes text, newline, second
        // part, a dashed separator line and a blank line.
        Pair preview = entry.buildPreview(activity, false);
        SpannableStringBuilder span = (SpannableStringBuilder) preview.first;
        builder.append(span.toString()).append("\n").append(preview.second).append(
                "----------------------------------------\n\n");
        // wake the exporting thread waiting on this writer
        synchronized (this) {
            exporter.waiting = false;
            notify();
        }
    }
}
