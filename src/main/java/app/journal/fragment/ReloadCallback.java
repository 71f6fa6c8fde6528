package app.journal.fragment;

import app.crypto.Callback;
import mirario.diary.journal.activity.journal.JournalScreenActivity;

/**
 * Runs after a deleted entry has been reinserted. The result is always Void, and the save then
 * continues as if there had been no conflict.
 */
public final class ReloadCallback implements Callback {

    public final JournalFragment fragment;

    public final JournalScreenActivity activity;

    public final Long entryId;

    public final boolean isNew;

    public final String date;

    public ReloadCallback(JournalFragment fragment, JournalScreenActivity activity, Long entryId, boolean isNew, String date) {
        this.fragment = fragment;
        this.activity = activity;
        this.entryId = entryId;
        this.isNew = isNew;
        this.date = date;
    }

    @Override
    public final void onResult(Object o) {
        JournalFragment.saveThen(fragment, activity, entryId, isNew, date);
    }
}
