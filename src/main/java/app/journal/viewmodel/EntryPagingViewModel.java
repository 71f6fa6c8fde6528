/*
 * Gives journal screens paged entry groups and a set of background tasks that write entries and
 * markers. They all share one static database handle, which each new view model replaces. The
 * tasks read that handle when they run, so a view model must have been created first. Every write
 * sets SettingsHolder.modified before calling the journal entry DAO, and tasks with a callback
 * report on the main thread through onPostExecute.
 */
package app.journal.viewmodel;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.crypto.Callback;
import app.journal.EntryMarker;
import app.journal.JournalEntry;
import app.journal.JournalEntryGroup;
import app.journal.SettingsHolder;
import app.journal.Template;
import app.journal.TemplateInfo;
import app.journal.TemplateWithInfo;

import java.util.Arrays;
import java.util.concurrent.Executor;

import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

public final class EntryPagingViewModel extends ViewModel {
  /**
   * Field(s)
   */
  public static SettingsHolder database;
  
  /**
   * Constructor(s)
   */
  public EntryPagingViewModel(SettingsHolder database) {
    // Each construction overwrites the shared handle used by the static tasks and runnables in
    // this package.
    EntryPagingViewModel.database = database;
  }
  
  /**
   * Method(s)
   */
  public LiveData<PagedList<JournalEntryGroup>> getPagedEntries(int sortOrder) {
    DataSource.Factory<Integer, JournalEntryGroup> dataSourceFactory = database.journalEntryDao.getPagedItems(sortOrder);
    // Groups come in pages of 20, with 20 prefetched and about 60 in the first load, beginning at
    // key 20, in the given sort order.
    PagedList.Config config = new PagedList.Config.Builder().setPageSize(20).setPrefetchDistance(20).setInitialLoadSizeHint(60).build();
    // Pages load on the I/O executor and reach observers on the main thread.
    return new LivePagedListBuilder<>(dataSourceFactory, config).setInitialLoadKey(20).build();
  }
  
  public static final class UpdateEntriesTask extends AsyncTask<EntryMarker, Void, Void> {
    /**
     * Field(s)
     */
    public final Long bookId;

    /**
     * Constructor(s)
     */
    public UpdateEntriesTask(Long bookId) {
      this.bookId = bookId;
    }

    /**
     * Method(s)
     */
    @Override
    public Void doInBackground(EntryMarker... items) {
      SettingsHolder.modified = true;
      // Markers are updated for the book id given at construction.
      database.journalEntryDao.updateMarkers(bookId, items);
      return null;
    }
    
  }

  public static final class DeleteEntriesTask extends AsyncTask<EntryMarker, Void, Void> {
    /**
     * Field(s)
     */
    public final Long bookId;

    /**
     * Constructor(s)
     */
    public DeleteEntriesTask(Long bookId) {
      this.bookId = bookId;
    }

    /**
     * Method(s)
     */
    @Override
    public Void doInBackground(EntryMarker... items) {
      SettingsHolder.modified = true;
      // The varargs array is passed to the DAO as a fixed-size list view.
      database.journalEntryDao.deleteMarkers(bookId, Arrays.asList(items));
      return null;
    }
  }
  
  public static final class SaveEntryTask extends AsyncTask<JournalEntry, Void, Void> {
    /**
     * Field(s)
     */
    public Callback<Void> callback;
    
    @Override
    public Void doInBackground(JournalEntry... entries) {
      // Only the first entry is used; it is touched, flagged deleted and written back.
      JournalEntry entry = entries[0];
      SettingsHolder.modified = true;
      entry.touch();
      entry.deleted = true;
      database.journalEntryDao.updateEntry(entry);
      return null;
    }
    
    @Override
    public void onPostExecute(Void nothing) {
      // The callback is optional and runs on the main thread after the write.
      if (callback != null) {
        callback.onResult(null);
      }
    }
  }
  
  public static final class SaveEntryWithMetadataTask extends AsyncTask<JournalEntry, Void, TemplateWithInfo> {
    /**
     * Field(s)
     */
    public Callback<TemplateWithInfo> callback;
    public TemplateWithInfo metadata;
    public String name;
    public final boolean withTags;
  
    public SaveEntryWithMetadataTask(Callback<TemplateWithInfo> callback) {
      // Tags are never saved by this task, because the flag is fixed to false.
      withTags = false;
      this.callback = callback;
    }
  
    @Override
    public TemplateWithInfo doInBackground(JournalEntry... journalEntries) {
      JournalEntry entry = journalEntries[0];
      Template template = null;
      TemplateInfo info = null;
      // Without metadata the entry is saved with a null template and info; the name may also stay
      // null.
      if (metadata != null) {
        template = metadata.template;
        info = metadata.singleTemplateInfo();
      }
      SettingsHolder.modified = true;
      database.journalEntryDao.saveEntry(
        entry,
        withTags,
        template,
        info,
        name);
      // The metadata passed in comes back unchanged and is handed to the callback on the main
      // thread.
      return metadata;
    }
  
    @Override
    public void onPostExecute(TemplateWithInfo metadata) {
      if (callback != null) {
        callback.onResult(metadata);
      }
    }
  }
  
}
