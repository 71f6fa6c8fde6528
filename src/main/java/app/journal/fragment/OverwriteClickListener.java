package app.journal.fragment;

import android.content.DialogInterface;

import mirario.diary.journal.activity.journal.JournalScreenActivity;

/**
 * Positive button of the overwrite confirmation. It carries the save arguments, so confirming runs
 * the same save as when no entry exists.
 */
public final class OverwriteClickListener implements DialogInterface.OnClickListener {

    public final JournalFragment fragment;

    public final JournalScreenActivity activity;

    public final Long entryId;

    public final boolean isNew;

    public final String date;

    public OverwriteClickListener(JournalFragment fragment, JournalScreenActivity activity, Long entryId, boolean isNew, String date) {
        this.fragment = fragment;
        this.activity = activity;
        this.entryId = entryId;
        this.isNew = isNew;
        this.date = date;
    }


    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        JournalFragment.saveThen(fragment, activity, entryId, isNew, date);
    }
}
