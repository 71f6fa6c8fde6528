/*
 * Reads the journal entry groups once from LiveData and hands them to the owner's callback. A null
 * value goes straight to the callback. A list is walked group by group, and the callback receives
 * the whole list when a countdown reaches zero.
 */
package app.export;

import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.journal.JournalEntryGroup;
import app.journal.TemplateHolder;
import mirario.diary.journal.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/*
 * Observe the journal entries once and pass them on to the export callback
 */
public final class BackupObserver implements Observer {

    public final ExportEntriesObserver owner;
    public final LiveData liveData;

    public BackupObserver(ExportEntriesObserver owner, LiveData liveData) {
        this.owner = owner;
        this.liveData = liveData;
    }

    @SuppressWarnings({"rawtypes", "unused", "unchecked"})
    @Override
    public void onChanged(Object newData) {
        // Removed before any work so later LiveData changes never reach this observer again.
        this.liveData.removeObserver(this);
        if (newData != null) {
            List<JournalEntryGroup> entries = (List) newData;
            // A range without entries has nothing to export, which the user is told.
            if (entries.isEmpty()) {
                Toast.makeText(owner.activity, R.string.no_entries_selected, Toast.LENGTH_SHORT).show();
            }
            // The counter starts at the list size and drops once per group, so for three groups it
            // reads 2, 1, 0 and calls back on the last. An empty list runs no loop, so only the
            // toast shows and no callback fires.
            AtomicInteger integer = new AtomicInteger(entries.size());
            for (JournalEntryGroup group : entries) {
                List<TemplateHolder> holders = group.templates;
                // A group without an entry throws NullPointerException here, before the counter
                // drops, so the callback is never reached.
                Objects.requireNonNull(group.entry);
                List markerSets = new ArrayList<>();
                for (TemplateHolder holder : holders) {
                    markerSets.add(holder.singleTemplate());
                }
                int count = integer.decrementAndGet();
                if (count <= 0) {
                    this.owner.callback.onResult(entries);
                }
            }
        } else {
            this.owner.callback.onResult(newData);
        }
    }
}
