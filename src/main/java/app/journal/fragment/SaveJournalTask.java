/*
 * An AsyncTask that saves one journal entry from its background step. It refuses an entry without
 * templates, stamps the entry's updated time and starts SaveEntryWithMetadataTask. That task's
 * callback is a WrappingCallback, so the caller's callback receives this entry rather than the
 * task's own result. The template field is not set by the constructor, so the metadata is null
 * unless it is assigned before execute.
 */
package app.journal.fragment;

import android.os.AsyncTask;

import app.crypto.Callback;
import app.journal.JournalEntry;
import app.journal.TemplateWithInfo;
import app.journal.viewmodel.EntryPagingViewModel;
import time.TimeUtils;

import java.util.Objects;

public final class SaveJournalTask extends AsyncTask<Void, Void, Void> {

    public JournalEntry journal;

    public TemplateWithInfo template;

    public EntryPagingViewModel viewModel;

    public Callback<JournalEntry> callback;

    public SaveJournalTask(JournalEntry journalEntry, Callback<JournalEntry> cb, EntryPagingViewModel viewModel) {
        this.journal = journalEntry;
        this.viewModel = viewModel;
        this.callback = cb;
    }

    @Override
    public final Void doInBackground(Void[] voidArr) {
        this.journal.getDateString();
        if (this.journal.templates.isEmpty()) {
            // An entry with an empty template list throws IllegalStateException before anything is
            // saved.
            throw new IllegalStateException("trying to save journal w/o templates!" + this.journal);
        }
        JournalEntry entry = journal;
        Callback combined = new WrappingCallback(callback, entry);

        EntryPagingViewModel provider = this.viewModel;
        TemplateWithInfo templateWithInfo = this.template;
        Objects.requireNonNull(provider);

        entry.updated = TimeUtils.now();

        EntryPagingViewModel.SaveEntryWithMetadataTask saveTask = new EntryPagingViewModel.SaveEntryWithMetadataTask(combined);
        saveTask.metadata = templateWithInfo;
        saveTask.name = "saveJournal";
        // The save task is started from this background thread, and this task returns without
        // waiting for it to finish.
        saveTask.execute(entry);

        return null;
    }

}
