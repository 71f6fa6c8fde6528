/*
 * A click listener used as the yes button of the overwrite confirmation built in
 * JournalLoadObserver. On click it calls JournalFragment.saveThen with the fragment, activity,
 * target book, keepSource flag and target date it was built with.
 */
package app.journal.fragment;

import android.content.DialogInterface;

import mirario.diary.journal.activity.journal.JournalScreenActivity;

public final class OverwriteClickListener implements DialogInterface.OnClickListener {

    public final JournalFragment fragment;

    public final JournalScreenActivity activity;

    public final Long targetBookId;

    public final boolean keepSource;

    public final String targetDate;

    public OverwriteClickListener(JournalFragment fragment, JournalScreenActivity activity, Long targetBookId, boolean keepSource, String targetDate) {
        this.fragment = fragment;
        this.activity = activity;
        this.targetBookId = targetBookId;
        this.keepSource = keepSource;
        this.targetDate = targetDate;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog and the button index are ignored, because the listener is set on one button
        // only.
        JournalFragment.saveThen(fragment, activity, targetBookId, keepSource, targetDate);
    }
}
