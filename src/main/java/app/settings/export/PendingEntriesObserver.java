/*
 * One-shot observer for the entry groups of a date range, created by DateRangeObserver. On the
 * first emission it unregisters, calls singleTemplate() on the template holders of each group, and
 * then passes the whole list to the owner's callback; a null emission is passed straight through.
 * A counter, started at the number of groups and decremented after each group, decides when the
 * callback fires.
 */
package app.settings.export;

import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.journal.JournalEntryGroup;
import app.journal.TemplateHolder;
import mirario.diary.journal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public final class PendingEntriesObserver implements Observer<List<JournalEntryGroup>> {
    public final LiveData<List<JournalEntryGroup>> source;
    /**
     * Source of the activity used for the toast and of the callback that receives the result.
     */
    public final DateRangeObserver owner;

    public PendingEntriesObserver(DateRangeObserver owner,
                                  LiveData<List<JournalEntryGroup>> source) {
        this.owner = owner;
        this.source = source;
    }

    @Override
    public final void onChanged(List<JournalEntryGroup> pendingEntries) {
        // Unregistering before any work keeps a later emission of the entry query from repeating
        // the callback.
        this.source.removeObserver(this);
        if (pendingEntries != null) {
            // A range without entries has nothing to export, which the user is told.
            if (pendingEntries.isEmpty()) {
                Toast.makeText(owner.activity, R.string.no_entries_selected, Toast.LENGTH_SHORT).show();
            }
            // Example: with three groups the counter goes from 3 to 2, 1 and then 0 after the
            // third group, so onResult runs once, after that group, with the full list.
            final AtomicInteger integer = new AtomicInteger(pendingEntries.size());
            for (final JournalEntryGroup group: pendingEntries) {
                List<TemplateHolder> holders = group.templates;
                final ArrayList<Object> innerFieldGroups = new ArrayList<>();
                for (TemplateHolder holder: holders) {
                    // singleTemplate() is called on every holder of a group before that group's
                    // count is taken.
                    final Object linked = holder.singleTemplate();
                    innerFieldGroups.add(linked);
                }
                // report once every group has been processed
                int waitingFor = integer.decrementAndGet();
                if (waitingFor <= 0) {
                    this.owner.callback.onResult(pendingEntries);
                }
            }
        } else {
            // A null value reaches the callback unchanged, so the callback has to accept null.
            owner.callback.onResult(pendingEntries);
        }
    }
}
