/*
 * Produces the export text by handing each entry group in turn to a TextPageWriter on the UI
 * thread and blocking the calling thread until that writer signals it is done, so groups are
 * appended in list order to one shared StringBuilder.
 */
package app.settings.export;

import android.app.Activity;

import app.journal.JournalEntryGroup;
import logging.Logger;

import java.util.List;

public final class TextExporter implements EntryExporter<String> {
    public final TextExportTask taskRef;

    /**
     * Shared with TextPageWriter, which clears it under the writer's monitor; reset to true before
     * each group.
     */
    public boolean waiting;

    public TextExporter(TextExportTask taskRef) {
        this.taskRef = taskRef;
        waiting = true;
    }

    @Override
    public String exportEntries(final Activity activity, List<JournalEntryGroup> selectedDates) {
        final StringBuilder builder = new StringBuilder();
        for (JournalEntryGroup entry : selectedDates) {
            waiting = true;
            TextPageWriter pageWriter = new TextPageWriter(this, builder, entry, activity);
            // The monitor is taken before posting, so the writer cannot notify before this thread
            // is waiting; the loop also guards against spurious wakeups.
            synchronized (pageWriter) {
                taskRef.activityRef.get().runOnUiThread(pageWriter);
                try {
                    // block until the UI thread has written this entry
                    while (waiting) {
                        pageWriter.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt stops the wait for this group and the loop moves on to the
                    // next.
                    Logger.logWarning(e, "exportText interrupted");
                }
            }
        }
        return builder.toString();
    }
}
