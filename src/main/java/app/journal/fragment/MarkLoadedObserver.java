package app.journal.fragment;

import app.crypto.Callback;

/**
 * Marks the fragment dirty once a Boolean result arrives, whatever the value.
 */
public final class MarkLoadedObserver implements Callback<Boolean> {

    public final JournalFragment fragment;

    public MarkLoadedObserver(JournalFragment parent) {
        this.fragment = parent;
    }

    @Override
    public final void onResult(Boolean ignored) {
        // compareAndSet flips the flag only from false to true; a flag that is already true is
        // left unchanged.
        fragment.dirty.compareAndSet(false, true);
    }
}
