/*
 * Handles the confirm button of the move-entry dialog by reading the chosen book, the typed target
 * date and the copy checkbox, then starting the move. Nothing happens when the target is the
 * entry's current book and day, when the date text does not parse, or when the fragment has no
 * activity. Otherwise the entry stored at the target date and book is observed.
 * JournalLoadObserver receives the LiveData, the activity and the captured choices so it can
 * continue once the entry loads.
 */
package app.journal.fragment;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import app.journal.Book;
import app.journal.JournalEntry;
import app.journal.viewmodel.EntryPagingViewModel;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import logging.Logger;
import converters.DateUtils2;

public final class MoveEntryListener implements DialogInterface.OnClickListener {
    public final JournalFragment fragment;
    public final Spinner bookSpinner;
    public final TextView dateText;
    public final CheckBox copyCheckBox;

    public MoveEntryListener(JournalFragment journalFragment, Spinner spinner, TextView textView, CheckBox copyCheckBox) {
        this.fragment = journalFragment;
        this.bookSpinner = spinner;
        this.dateText = textView;
        this.copyCheckBox = copyCheckBox;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Book book = (Book) this.bookSpinner.getSelectedItem();
        String targetDate = this.dateText.getText().toString();
        // The date text is compared with the formatted fragment date, so it must use the same
        // format as DateUtils2.formatDate for an unchanged target to be recognised.
        if (book.id.equals(JournalScreenActivity.selectedBookId) && targetDate.equals(DateUtils2.formatDate(this.fragment.date))) {
            return;
        }
        final JournalFragment fragment = this.fragment;
        final long bookId = book.id;
        final boolean isCopyChecked = copyCheckBox.isChecked();
        if (DateUtils2.parseDate(targetDate) == null) {
            Logger.debug("moveEntryToBook invalid date %s", targetDate);
        } else {
            JournalScreenActivity activity = (JournalScreenActivity) fragment.getActivity();
            if (activity == null) {
                Logger.warn("activity is null on moveEntryToBook");
            } else {
                // Load the entry at the target date and book before moving it
                LiveData<JournalEntry> data = EntryPagingViewModel.database.journalEntryDao.observeEntry(targetDate, bookId);
                data.observe(fragment.getViewLifecycleOwner(), new JournalLoadObserver(fragment, data, activity, bookId, isCopyChecked, targetDate));
            }
        }
    }

}
