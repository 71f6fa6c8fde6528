/*
 * Reacts to the loaded journal group for a date and switches the fragment between its empty state
 * and its filled state. When data exists, the write button is hidden and the work passes straight
 * to JournalViewUpdater, which fills the cards and runs pending callbacks. With no data, the write
 * button is shown, then onLoaded runs, then the fragment's pending callbacks run. onLoaded runs
 * only in the empty case.
 */
package app.journal.fragment;

import android.view.View;

import androidx.lifecycle.Observer;

import app.journal.JournalEntry;
import app.journal.JournalEntryGroup;
import app.journal.TemplateHolder;
import app.journal.TemplateWithInfo;
import logging.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ExistingJournalObserver implements Observer<JournalEntryGroup> {

    public final JournalFragment fragment;
    public final View view;
    public final Runnable onLoaded;

    /**
     * The date parameter is accepted but not stored.
     */
    public ExistingJournalObserver(JournalFragment parent, View view, Date date, Runnable onLoaded)
    {
        this.fragment = parent;
        this.view = view;
        this.onLoaded = onLoaded;
    }

    @Override
    public final void onChanged(final JournalEntryGroup journalData) {
        final String name = fragment.name;

        // Emissions that arrive while the fragment is detached are logged and dropped, since the
        // code below touches its views.
        if(!fragment.isAdded()) {
            Logger.error("updateViewWithExistingJournal, fragment not added");
            return;
        }

        if (journalData != null) {
            fragment.writeButton.setVisibility(View.GONE);

            JournalEntry entry = journalData.entry;

            final List<TemplateHolder> templates = journalData.templates;

            JournalViewUpdater updater = new JournalViewUpdater(this, journalData, entry);

            final ArrayList<TemplateWithInfo> infos = new ArrayList<>();
            for (TemplateHolder th : templates) {
                TemplateWithInfo ti = th.singleTemplate();
                infos.add(ti);
            }

            // The updater runs at once on this thread. Its Void argument is ignored.
            updater.onResult(null);
        } else {
            fragment.writeButton.setVisibility(View.VISIBLE);
            onLoaded.run();
            fragment.runPendingCallbacks();
        }
    }
}
