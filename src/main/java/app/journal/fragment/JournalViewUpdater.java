/*
 * Fills the journal fragment from a loaded entry group. Markers are sorted and stored as the
 * fragment's saved images. Each template holder is turned into a card description, and the cards
 * are rebuilt when there is at least one. The fragment's current entry is then updated, a pending
 * scroll is applied, and pending callbacks run last. ExistingJournalObserver calls it
 * synchronously.
 */
package app.journal.fragment;

import android.view.View;

import app.crypto.Callback;
import app.journal.JournalEntry;
import app.journal.JournalEntryGroup;
import app.journal.MarkerOrderComparator;
import app.journal.TemplateHolder;
import app.journal.TemplateWithInfo;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class JournalViewUpdater implements Callback<Void> {

    public final ExistingJournalObserver parent;
    public final JournalEntryGroup journalData;
    public final JournalEntry entry;

    public JournalViewUpdater(ExistingJournalObserver parent, JournalEntryGroup journalData, JournalEntry entry)
    {
        this.parent = parent;
        this.journalData = journalData;
        this.entry = entry;
    }


    @Override
    public final void onResult(Void ignored) {
        final JournalFragment outerFragment = parent.fragment;
        final View outerView = parent.view;
        final JournalEntryGroup returnedJournalEntry = journalData;
        final JournalEntry journalEntry = entry;

        List<TemplateHolder> templates = returnedJournalEntry.sortedTemplates();
        journalEntry.getDateString();
        journalEntry.userInputs.size();
        templates.size();
        System.currentTimeMillis();

        // A missing fragment view is only logged, and the update goes on with the view held by the
        // observer.
        if(outerFragment.getView() == null) {
            Logger.error("updateViewWithJournal view is null. Other view %s", outerView);
        }

        // The markers are sorted in place, and savedImages then points to that same list, not a
        // copy.
        Collections.sort(returnedJournalEntry.markers, new MarkerOrderComparator());
        outerFragment.savedImages = returnedJournalEntry.markers;
        templates.size();
        final List<TemplateWithInfo> infos = new ArrayList<>();
        for(int i = 0; i < templates.size(); i++) {
            final TemplateWithInfo ti = templates.get(i).singleTemplate();
            final String name = ti.template.name;
            infos.add(ti);
        }
        JournalEntry journal = returnedJournalEntry.entry;
        // With no templates, the existing cards are kept. Clearing and repopulating happens only
        // when there is at least one card.
        if (!infos.isEmpty()) {
            outerFragment.clearViews(outerView);
            outerFragment.populateCards(infos, outerView, outerFragment.getActivity(), journal, outerFragment.savedImages, false, true);
            outerFragment.getActivity().invalidateOptionsMenu();
        }
        final long total = System.currentTimeMillis();
        // The fragment's entry is set after the cards are built, from the entry the observer
        // passed in.
        outerFragment.journalEntry = entry;
        if (outerFragment.pendingScroll != null) {
            // A pending scroll, stored as a pair, is applied only after the new cards exist.
            outerFragment.scrollToCard(outerFragment.pendingScroll.first, outerFragment.pendingScroll.second);
        }
        // Pending callbacks run last, so they see the populated cards and the updated entry.
        parent.fragment.runPendingCallbacks();
    }
}
