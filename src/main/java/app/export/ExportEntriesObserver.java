/*
 * Reacts once to the templates list and then starts the entry query for an export. It unregisters
 * itself on the first emission. When templates are present, it observes the entries of one book
 * between the first and last given dates, handing that LiveData and itself to a BackupObserver
 * tied to the activity's lifecycle.
 */
package app.export;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.crypto.Callback;
import app.journal.JournalEntryGroup;
import app.journal.Template;
import app.journal.viewmodel.EntryPagingViewModel;
import mirario.diary.journal.activity.settings.submenus.ExportSettingsActivity;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import converters.DateUtils2;

public final class ExportEntriesObserver implements Observer {

    public final LiveData liveData;
    public final List dates;
    public final EntryPagingViewModel exportViewModel;
    public final Long bookId;
    public final ExportSettingsActivity activity;
    public final Callback callback;

    public ExportEntriesObserver(LiveData liveData, List dates, EntryPagingViewModel exportViewModel, Long bookId, ExportSettingsActivity activity, Callback callback) {
        this.liveData = liveData;
        this.dates = dates;
        this.exportViewModel = exportViewModel;
        this.bookId = bookId;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onChanged(Object o) {
        List<Template> templates = (List) o;
        // Removed at once so that later template changes don't start another query.
        liveData.removeObserver(this);
        if (templates != null) {
            // The first element is read as the start and the last as the end, so one date gives a
            // one-day range; the list must hold at least one date.
            Date to = (Date) dates.get(dates.size() - 1);
            Date from = (Date) dates.get(0);
            final EntryPagingViewModel exportViewModel = this.exportViewModel;
            final Long bookId = this.bookId;
            Objects.requireNonNull(exportViewModel);
            LiveData<List<JournalEntryGroup>> entriesData = EntryPagingViewModel.database.journalEntryDao.observeEntriesBetween(bookId, DateUtils2.formatDate(from), DateUtils2.formatDate(to));
            entriesData.observe(activity, new BackupObserver(this, entriesData));
        }
    }
}
