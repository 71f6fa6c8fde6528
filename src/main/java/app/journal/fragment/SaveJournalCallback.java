/*
 * Finishes a journal save. When the entry LiveData has lost its observers, re-attaching the entry
 * observer is posted. The saved entry is marked as saved in the data helper, and the save is
 * logged with its template names, date and purchase flag. Finally the saved entry is passed to the
 * wrapped callback. The copy flag only chooses which analytics event name is used.
 */
package app.journal.fragment;

import android.os.Bundle;
import android.os.Handler;

import androidx.lifecycle.LiveData;

import mirario.diary.journal.common.BillingActivity;

import app.crypto.Callback;
import app.journal.JournalEntry;
import app.journal.JournalEntryGroup;
import app.journal.Template;
import logging.Logger;

import java.util.List;

public final class SaveJournalCallback implements Callback<JournalEntry> {

    public final JournalFragment fragment;
    public final JournalEntry entry;
    public final boolean isCopy;
    public final Callback callback;

    public SaveJournalCallback(JournalFragment parent, JournalEntry entry, boolean isCopy, Callback<JournalEntry> callback) {
        this.fragment = parent;
        this.entry = entry;
        this.isCopy = isCopy;
        this.callback = callback;
    }

    @Override
    public final void onResult(JournalEntry saved) {
        LiveData<JournalEntryGroup> entryLiveData = fragment.entryLiveData;
        // The re-attach is posted only when the LiveData exists and has no observers, so an
        // observer that is still attached is not registered twice.
        if (entryLiveData != null && !entryLiveData.hasObservers()) {
            // re-attach the entry observer on the next loop
            new Handler().post(new ObserverReattachTask(this));
        }

        if (fragment.dataHelper != null) {
            // true marks a completed save, unlike the delete path, which passes false.
            fragment.dataHelper.markSaved(saved, true);
        } else {
            Logger.error("no adapter set!");
        }
        try {
            Bundle bundle = new Bundle();
            List templates = entry.templates;
            // Template names are keyed by index. Two templates give the keys template0 and
            // template1.
            for (int i = 0; i < templates.size(); i++) {
                bundle.putString("template" + i, ((Template) templates.get(i)).name);
            }
            bundle.putString("date", entry.getDateString());
            if (fragment.getActivity() != null) {
                // The premium flag is added only while the fragment is attached to an activity.
                bundle.putBoolean("premium", BillingActivity.hasPurchase);
            }
            if (isCopy) {
                fragment.analytics.logEvent("sv_j_f", bundle);
            } else {
                fragment.analytics.logEvent("sv_j", bundle);
            }
        } catch (Exception e) {
            Logger.report(e);
        }
        if (callback != null) {
            // The callback receives the entry returned by the save, not the entry this object was
            // built with.
            callback.onResult(saved);
        }
    }
}
