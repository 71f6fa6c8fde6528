/*
 * A callback that, once it fires, starts EntryMoveTask on AsyncTask's shared executor. It passes
 * the task the source and target book ids, the keepSource flag, the source date read from the
 * fragment at that moment and the target date fixed at construction. The value passed to onResult
 * is not used.
 */
package app.journal.fragment;

import android.os.AsyncTask;

import app.crypto.Callback;
import mirario.diary.journal.activity.journal.JournalScreenActivity;

import java.util.Objects;

import converters.DateUtils2;

public final class PrepareSaveCallback implements Callback {

    public final JournalFragment fragment;

    public final JournalScreenActivity activity;

    public final Long sourceBookId;

    public final Long targetBookId;

    public final boolean keepSource;

    public final String targetDate;

    public PrepareSaveCallback(JournalFragment fragment, JournalScreenActivity activity, Long sourceBookId, Long targetBookId, boolean keepSource, String targetDate) {
        this.fragment = fragment;
        this.activity = activity;
        this.sourceBookId = sourceBookId;
        this.targetBookId = targetBookId;
        this.keepSource = keepSource;
        this.targetDate = targetDate;
    }

    @Override
    public final void onResult(Object o) {
        final JournalScreenActivity activity = this.activity;
        // The source date is taken from the fragment; the target date was given at construction.
        String sourceDate = DateUtils2.formatDate(fragment.date);
        // The same activity is passed to EntryMoveTask twice, first as its context and last as its
        // final argument.
        Objects.requireNonNull(activity);
        AsyncTask.execute(new EntryMoveTask(activity, sourceBookId, targetBookId, keepSource, sourceDate, targetDate, activity));
    }
}
