package app.journal.fragment;

import android.os.AsyncTask;

import app.crypto.Callback;
import app.journal.JournalEntry;
import mirario.diary.journal.activity.journal.JournalScreenActivity;

import java.util.Objects;

import converters.DateUtils2;

/**
 * Once the entry is ready, queues an EntryMoveTask from the fragment's current date to the target
 * date.
 */
public final class PrepareSaveCallback implements Callback {

    public final JournalFragment fragment;

    public final JournalScreenActivity activity;

    public final Long entryId;

    public final Long entryId2;

    public final boolean isNew;

    public final String date;

    public PrepareSaveCallback(JournalFragment fragment, JournalScreenActivity activity, Long entryId, Long entryId2, boolean isNew, String date) {
        this.fragment = fragment;
        this.activity = activity;
        this.entryId = entryId;
        this.entryId2 = entryId2;
        this.isNew = isNew;
        this.date = date;
    }

    @Override
    public final void onResult(Object o) {
        // The entry itself goes unused. Only the ids and the two dates are passed on.
        JournalEntry journalEntry = (JournalEntry) o;
        final JournalScreenActivity activity = this.activity;
        Long entryId = this.entryId;
        Long entryId2 = this.entryId2;
        boolean isNew = this.isNew;
        // This is the source date, taken from the fragment. date2 is the target date given at
        // construction.
        String date = DateUtils2.formatDate(fragment.date);
        String date2 = this.date;
        Objects.requireNonNull(activity);
        AsyncTask.execute(new EntryMoveTask(activity, entryId, entryId2, isNew, date, date2, activity));
    }
}
