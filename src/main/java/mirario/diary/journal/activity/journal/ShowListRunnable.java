/*
 * Runnable that defers a call to the screen activity's saveImages with the callback's list, the
 * captured fragment and the activity; it catches nothing, so exceptions reach the running thread.
 */
package mirario.diary.journal.activity.journal;

import app.journal.fragment.JournalFragment;

public final class ShowListRunnable implements Runnable {
    public final JournalScreenActivity.Callback screen;
    public final JournalFragment source;

    public ShowListRunnable(JournalScreenActivity.Callback callback, JournalFragment journalFragment) {
        this.screen = callback;
        this.source = journalFragment;
    }

    @Override
    public final void run() {
        this.screen.activity.saveImages(this.screen.list, this.source, this.screen.activity);
    }
}
