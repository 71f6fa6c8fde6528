/*
 * Runs the fragment's collectInputs on a loaded entry before handing it to the delegate; a null
 * entry skips collection but is still forwarded, so the delegate must accept null.
 */
package app.journal.fragment;

import app.crypto.Callback;
import app.journal.JournalEntry;

/**
 * Wraps a callback to collect entry inputs before forwarding.
 */
public final class ForwardingEntryCallback implements Callback {

    public final JournalFragment fragment;
    public final Callback delegate;

    public ForwardingEntryCallback(JournalFragment fragment, Callback delegate) {
        this.fragment = fragment;
        this.delegate = delegate;
    }

    @Override
    public void onResult(Object o) {
        JournalEntry entry = (JournalEntry) o;
        if (entry != null) fragment.collectInputs(entry);
        delegate.onResult(entry);
    }
}
