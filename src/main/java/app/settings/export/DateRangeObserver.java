/*
 * One-shot observer that turns a pending list of dates into a query for journal entries in that
 * range. When pendingData first emits, it unregisters itself, takes the first and last elements of
 * the dates field as start and end, formats them with DateUtils2 and asks the journal entry DAO
 * for a LiveData of entry groups between them for userId. That LiveData is observed through a
 * PendingEntriesObserver, which keeps this object to reach the activity and the callback.
 */
package app.settings.export;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.crypto.Callback;
import app.journal.JournalEntryGroup;
import app.journal.viewmodel.EntryPagingViewModel;

import mirario.diary.journal.activity.settings.SettingsActivity;

import java.util.Date;
import java.util.List;

import converters.DateUtils2;

public final class DateRangeObserver implements Observer<Object> {
    public final LiveData<List<Object>> pendingData;
    /**
     * Range bounds are read from index 0 and the last index, so this list must be non-empty and
     * ordered from start to end; an empty list throws IndexOutOfBoundsException at the first get
     * call.
     */
    public final List<Date> dates;
    public final EntryPagingViewModel repository;
    public final Long userId;
    public final SettingsActivity activity;
    public final Callback callback;

    public DateRangeObserver(LiveData<List<Object>> pendingData,
                             List<Date> dates,
                             EntryPagingViewModel repository,
                             Long userId,
                             SettingsActivity activity,
                             Callback callback) {
        this.pendingData = pendingData;
        this.dates = dates;
        this.repository = repository;
        this.userId = userId;
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Removing itself first makes this observer fire at most once, so later emissions of
     * pendingData cannot start a second query and a second callback. The delivered value only
     * decides, by being non-null, whether the query runs.
     */
    @Override
    public final void onChanged(Object pendingDates) {
        // unregister listener
        this.pendingData.removeObserver(this);
        // retrieve the dates
        final List<Date> datesList = (List<Date>) pendingDates;
        if (datesList != null) {
            String startDate = DateUtils2.formatDate(dates.get(0));
            String endDate = DateUtils2.formatDate(dates.get(dates.size() - 1));
            // collect entries between start and end dates
            final LiveData<List<JournalEntryGroup>> pendingEntries =
                    EntryPagingViewModel.database.journalEntryDao.observeEntriesBetween(userId, startDate, endDate);
            final Observer<List<JournalEntryGroup>> observer = new PendingEntriesObserver(this, pendingEntries);
            // Using the activity as lifecycle owner stops delivery once the activity is destroyed.
            pendingEntries.observe(this.activity, observer);
        }
    }
}
