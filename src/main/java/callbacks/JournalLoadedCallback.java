package callbacks;

import android.view.View;

import app.journal.fragment.JournalFragment;

/**
 * Run when a day has no entry yet: the page shows only its header card.
 */
public final class JournalLoadedCallback implements Runnable {
    public final JournalFragment fragment;
    public final View view;

    public JournalLoadedCallback(JournalFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        fragment.showNoJournal(view);
    }
}
