/*
 * A LiveData observer that acts on the first value it receives and then unregisters itself. When
 * the value is null it calls JournalFragment.saveThen straight away. When the value is an entry
 * flagged deleted, it detaches the fragment's entry observer and runs InsertEntryRunnable in the
 * background; the runnable's ReloadCallback later calls saveThen. Any other entry opens a
 * confirmation dialog whose yes button calls saveThen through OverwriteClickListener. Each of
 * these paths passes saveThen the same target book, keepSource flag and target date.
 */
package app.journal.fragment;

import android.os.AsyncTask;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.crypto.AppUtils;
import app.journal.JournalEntry;
import app.journal.JournalEntryGroup;
import app.journal.viewmodel.InsertEntryRunnable;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;

import java.util.Objects;
import java.util.Set;

public final class JournalLoadObserver implements Observer {

    public final LiveData liveData;

    public final JournalFragment fragment;

    public final JournalScreenActivity activity;

    public final long targetBookId;

    public final boolean keepSource;

    public final String targetDate;

    public JournalLoadObserver(JournalFragment fragment, LiveData liveData, JournalScreenActivity activity, long targetBookId, boolean keepSource, String targetDate) {
        this.fragment = fragment;
        this.liveData = liveData;
        this.activity = activity;
        this.targetBookId = targetBookId;
        this.keepSource = keepSource;
        this.targetDate = targetDate;
    }

    @Override
    public final void onChanged(Object obj) {
        final JournalFragment fragment = this.fragment;
        final JournalScreenActivity activity = this.activity;
        // The value is boxed here because ReloadCallback and OverwriteClickListener take the book
        // id as a Long.
        final Long targetBookId = Long.valueOf(this.targetBookId);
        final boolean keepSource = this.keepSource;
        final String targetDate = this.targetDate;
        JournalEntry journalEntry = (JournalEntry) obj;
        // The observer is removed before any branch runs, so it acts on one value only. Without
        // this, each later value from the same LiveData would start the insert or open the dialog
        // again.
        this.liveData.removeObserver(this);
        if (journalEntry != null) {
            Set<JournalFragment> set = JournalFragment.liveInstances;
            Objects.requireNonNull(fragment);
            Boolean bool = journalEntry.deleted;
            // A null deleted flag counts as not deleted, so such an entry takes the dialog path.
            if (bool != null && bool.booleanValue()) {
                final ReloadCallback reloadCallback = new ReloadCallback(fragment, activity, targetBookId, keepSource, targetDate);
                // The fragment's own observer is detached, when both the LiveData and the observer
                // exist, before the background insert starts. Nothing in this method attaches it
                // again.
                LiveData<JournalEntryGroup> entryLiveData = fragment.entryLiveData;
                if (entryLiveData != null) {
                    ExistingJournalObserver existingJournalObserver = fragment.entryObserver;
                    if (existingJournalObserver != null) {
                        entryLiveData.removeObserver(existingJournalObserver);
                    }
                }
                Objects.requireNonNull(activity.journalViewModel);
                AsyncTask.execute(new InsertEntryRunnable(journalEntry, reloadCallback));
                return;
            }
            // The builder's context is wrapped in the theme that otherAlertDialogTheme resolves to
            // in the fragment's context.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(fragment.getContext(), AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, fragment.getContext())));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.confirm_override);
            builder.setMessage(fragment.getString(R.string.confirm_override_detail));
            builder.setPositiveButton(fragment.getString(R.string.yes), new OverwriteClickListener(fragment, activity, targetBookId, keepSource, targetDate));
            // Cancel has no listener, so it only closes the dialog and saveThen is not called.
            builder.setNegativeButton(fragment.getString(R.string.cancel), null);
            // The dialog is kept in the fragment's field, so the fragment holds a reference to the
            // dialog that is shown.
            fragment.alertDialog = builder.create();
            AppUtils.showAlertDialogWithFontSize(fragment.getActivity(), fragment.alertDialog);
            return;
        }
        // With no entry loaded there is nothing to confirm, so the save proceeds at once.
        JournalFragment.saveThen(this.fragment, this.activity, this.targetBookId,this.keepSource,this.targetDate);
    }
}
