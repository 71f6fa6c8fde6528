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

import m.a_2;

import m1.a0_2;
import m1.g_2;
import m1.h_2;
import m1.o0_2;
import m1.r_2;

import y.d_2;

import yc.k0_2;
import yc.l0_2;

/**
 * database is static and reassigned by every constructor call. All nested tasks and the entry
 * runnables use the holder of the most recently created instance.
 */
public final class EntryPagingViewModel extends ViewModel {
  /**
   * Field(s)
   */
  public static SettingsHolder database;
  
  /**
   * Constructor(s)
   */
  public EntryPagingViewModel(SettingsHolder database) {
    EntryPagingViewModel.database = database;
  }
  
  /**
   * Method(s)
   */
  public LiveData<a0_2<JournalEntryGroup>> getPagedEntries(int bookId) {
    g_2.b_2 dataSourceFactory = database.journalEntryDao.getEntryGroupsFactory(bookId);
    d_2.f(dataSourceFactory, "dataSourceFactory");
    a0_2.c_2 config = new a0_2.c_2(20, 20, 60);
    l0_2 scope = l0_2.n;
    // Wrap the executors as dispatchers unless they already are dispatchers.
    Executor fetchExecutor = a_2.r;
    k0_2 fetchDispatcher = null;
    if (!(fetchExecutor instanceof yc.b0)) {
      fetchDispatcher = new k0_2(fetchExecutor);
    }
    Integer initialKey = 20;
    d_2.f(fetchDispatcher, "fetchDispatcher");
    o0_2 pagingSourceFactory = new o0_2<>(fetchDispatcher, new h_2(dataSourceFactory, fetchDispatcher));
    Executor notifyExecutor = a_2.q;
    k0_2 notifyDispatcher = null;
    if (!(notifyExecutor instanceof yc.b0)) {
      notifyDispatcher = new k0_2(notifyExecutor);
    }
    r_2 pagedEntries = new r_2<>(scope, initialKey, config, pagingSourceFactory, notifyDispatcher, fetchDispatcher);
    return pagedEntries;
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
      // The varargs array is wrapped as a list, so calling with no items still reaches
      // deleteMarkers with an empty list.
      database.journalEntryDao.deleteMarkers(bookId, Arrays.asList(items));
      return null;
    }
  }
  
  /**
   * Calls touch on the entry, marks it deleted and writes it back with updateEntry.
   */
  public static final class SaveEntryTask extends AsyncTask<JournalEntry, Void, Void> {
    /**
     * Field(s)
     */
    public Callback<Void> callback;
    
    @Override
    public Void doInBackground(JournalEntry... entries) {
      // Only the first argument is used. Executing with none throws
      // ArrayIndexOutOfBoundsException.
      JournalEntry entry = entries[0];
      SettingsHolder.modified = true;
      entry.touch();
      entry.deleted = true;
      database.journalEntryDao.updateEntry(entry);
      return null;
    }
    
    @Override
    public void onPostExecute(Void nothing) {
      // The callback runs on the main thread and only when it has been set.
      if (callback != null) {
        callback.onResult(null);
      }
    }
  }
  
  /**
   * Saves an entry with the template and info taken from metadata. withTags is always false, since
   * only the constructor assigns it.
   */
  public static final class SaveEntryWithMetadataTask extends AsyncTask<JournalEntry, Void, TemplateWithInfo> {
    /**
     * Field(s)
     */
    public Callback<TemplateWithInfo> callback;
    public TemplateWithInfo metadata;
    public String name;
    public final boolean withTags;
  
    public SaveEntryWithMetadataTask(Callback<TemplateWithInfo> callback) {
      withTags = false;
      this.callback = callback;
    }
  
    @Override
    public TemplateWithInfo doInBackground(JournalEntry... journalEntries) {
      JournalEntry entry = journalEntries[0];
      Template template = null;
      TemplateInfo info = null;
      // Without metadata, the template and info are passed as null.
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
      // The same metadata, possibly null, goes to onPostExecute and on to the callback on the main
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
