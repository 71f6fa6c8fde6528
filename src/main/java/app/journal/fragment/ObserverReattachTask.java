/*
 * Attaches the fragment's entry observer to its entry LiveData again. SaveJournalCallback posts it
 * when the LiveData has no observers left.
 */
package app.journal.fragment;

import logging.Logger;

public final class ObserverReattachTask implements Runnable {

    public final SaveJournalCallback outer;

    public ObserverReattachTask(SaveJournalCallback saveJournalCallback) {
        this.outer = saveJournalCallback;
    }

    @Override
    public final void run() {
        try {
            JournalFragment fragment = outer.fragment;
            // The fragment is the lifecycle owner, so the observer is removed again automatically
            // when the fragment is destroyed. Any failure is logged instead of thrown.
            fragment.entryLiveData.observe(fragment, fragment.entryObserver);
        } catch (Exception e) {
            Logger.exception(e, "observer again error");
        }
    }
}
