/*
 * A callback that, after the entry update started by RemoveEntryCallback finishes, attaches the
 * fragment's entryObserver to its entryLiveData again, with the fragment as lifecycle owner. The
 * field named fragment holds that RemoveEntryCallback.
 */
package app.journal.fragment;

import app.crypto.Callback;

public final class SavedStateCallback implements Callback {

    public final RemoveEntryCallback fragment;

    public SavedStateCallback(RemoveEntryCallback removeEntryCallback) {
        this.fragment = removeEntryCallback;
    }

    @Override
    public final void onResult(Object o) {
        // The observer is added only when the LiveData has no observers at all.
        if (!fragment.fragment.entryLiveData.hasObservers()) {
            JournalFragment journalFragment = fragment.fragment;
            journalFragment.entryLiveData.observe(journalFragment, journalFragment.entryObserver);
        }

    }
}
