/*
 * A callback that JournalLoadObserver hands to InsertEntryRunnable when the loaded entry is
 * flagged deleted. When it fires, it calls JournalFragment.saveThen with the stored target values.
 * Through it the deleted-entry path ends in the same call as the other two paths, and its result
 * value is ignored.
 */
package app.journal.fragment;

import app.crypto.Callback;
import mirario.diary.journal.activity.journal.JournalScreenActivity;

public final class ReloadCallback implements Callback {

    public final JournalFragment fragment;

    public final JournalScreenActivity activity;

    public final Long targetBookId;

    public final boolean keepSource;

    public final String targetDate;

    public ReloadCallback(JournalFragment fragment, JournalScreenActivity activity, Long targetBookId, boolean keepSource, String targetDate) {
        this.fragment = fragment;
        this.activity = activity;
        this.targetBookId = targetBookId;
        this.keepSource = keepSource;
        this.targetDate = targetDate;
    }

    @Override
    public final void onResult(Object o) {
        JournalFragment.saveThen(fragment, activity, targetBookId, keepSource, targetDate);
    }
}
