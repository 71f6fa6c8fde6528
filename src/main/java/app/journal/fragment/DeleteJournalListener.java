/*
 * Carries out a confirmed card delete. The path depends on how many entries the fragment holds.
 * With exactly one, the whole journal is cleared: its markers are deleted and stale items cleaned,
 * the entry is touched and saved with no callback, and the no-journal view is shown. With more
 * than one, the event is logged to analytics and the card at the position is removed by a
 * RemoveEntryCallback that runs after the fragment saves.
 */
package app.journal.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.lifecycle.LiveData;

import mirario.diary.journal.activity.journal.JournalScreenActivity;

import app.crypto.FontManager;
import app.crypto.StaleItemCleaner;
import app.journal.EntryMarker;
import app.journal.JournalEntry;
import app.journal.viewmodel.EntryPagingViewModel;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;

public final class DeleteJournalListener implements DialogInterface.OnClickListener {
    public final JournalFragment fragment;
    public final int position;

    public DeleteJournalListener(JournalFragment parent, int position) {
        this.fragment = parent;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String templateName = fragment.name;
        final JournalScreenActivity activity = fragment.getJournalActivity();
        // A single remaining entry means deleting it empties the journal, so this branch clears
        // the whole entry instead of removing one card.
        if (1 == fragment.entries.size()) {
            JournalScreenActivity activityAlt = (JournalScreenActivity) fragment.getActivity();
            if(activityAlt == null) {
                Logger.error("activity is null on deleteJournalEntry");
            } else if(fragment.journalEntry == null) {
                Logger.warn("deleteJournalEntry called on null journalEntry %s, count: %s", fragment.name, FontManager.cachedIndex);
            } else {
                if (fragment.savedImages != null) {
                    // Markers are deleted for this entry id. staleMarkers copies the list before
                    // savedImages is cleared, so the cleaner keeps its own snapshot.
                    new EntryPagingViewModel.DeleteEntriesTask(fragment.journalEntry.id).execute(fragment.savedImages.toArray(new EntryMarker[0]));
                    Context context = fragment.getContext();
                    ArrayList<EntryMarker> staleMarkers = new ArrayList<>(fragment.savedImages);
                    LiveData<List<EntryMarker>> oldMarkers = EntryPagingViewModel.database.journalEntryDao.observeItems(fragment.journalEntry.getDateString());
                    // The marker query for the entry's date is observed with the fragment as the
                    // lifecycle owner, so the cleaner stops when the fragment is destroyed.
                    oldMarkers.observe(fragment, new StaleItemCleaner(oldMarkers, staleMarkers, context));
                    fragment.savedImages.clear();
                }
                final JournalEntry entry = fragment.journalEntry;
                entry.touch();
                EntryPagingViewModel.SaveEntryTask saveTask = new EntryPagingViewModel.SaveEntryTask();
                saveTask.callback = null;
                saveTask.execute(new JournalEntry[]{entry});
                // markSaved gets false here, while SaveJournalCallback passes true after a normal
                // save.
                fragment.dataHelper.markSaved(fragment.journalEntry, false);
                fragment.showNoJournal(fragment.getView());
            }
            // These steps run in every single-entry case, even when the null checks above only
            // logged.
            fragment.cardViews.clear();
            activity.applyNavigationMode(false);
            activity.invalidateOptionsMenu();
        } else {
            int size = fragment.entries.size();
            // A failure while logging analytics is reported and caught, so it never blocks the
            // card removal below.
            try {
                Bundle bundle = new Bundle();
                bundle.putString("n", templateName);
                bundle.putInt("i", position);
                bundle.putInt("s", size);
                fragment.analytics.logEvent("DELETE_JOURNAL_TEMPLATE", bundle);
            } catch (Exception e) {
                Logger.report(e);
            }
            final RemoveEntryCallback callback = new RemoveEntryCallback(fragment, position, activity);
            // The card is removed only through the save path: RemoveEntryCallback is forwarded to
            // saveEntry instead of being run directly.
            fragment.saveEntry(new ForwardingEntryCallback(fragment, callback), false);
        }
    }
}
