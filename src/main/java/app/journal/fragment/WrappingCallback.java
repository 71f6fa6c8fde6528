/*
 * A callback adapter: whatever result it receives, it passes the journal entry it was built with
 * to the wrapped callback. When the wrapped callback is null, nothing is called.
 */
package app.journal.fragment;

import app.crypto.Callback;
import app.journal.JournalEntry;

public final class WrappingCallback implements Callback {

    public final Callback callback;

    public final JournalEntry journal;

    public WrappingCallback(Callback callback, JournalEntry journal) {
        this.callback = callback;
        this.journal = journal;
    }

    @Override
    public final void onResult(Object o) {
        if(callback!=null) {
            callback.onResult(journal);
        }
    }
}
