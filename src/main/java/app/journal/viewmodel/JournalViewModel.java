/*
 * Exposes the book and template lists as LiveData and moves book saves and entry item writes off
 * the main thread. All of it goes through a static SettingsHolderCopy that each construction
 * replaces and that SaveEntryRunnable and TouchEntryRunnable also read.
 */
package app.journal.viewmodel;

import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import app.crypto.Callback;
import app.journal.Book;
import app.journal.JournalEntry;
import app.journal.JournalTemplate;
import app.journal.SettingsHolderCopy;
import app.journal.Template;

import java.util.List;

public final class JournalViewModel extends ViewModel {
  /**
   * Field(s)
   */
  public static SettingsHolderCopy database;
  
  /**
   * Constructor(s)
   */
  public JournalViewModel(SettingsHolderCopy database) {
    this.database = database;
  }
  
  /**
   * Method(s)
   */
  public LiveData<List<Book>> getBooks() {
    return database.database.getAllBooks();
  }
  
  public LiveData<List<Template>> getTemplates() {
    return database.database.getAllTemplates();
  }
  
  public void saveBook(Book book,
    Callback<Book> callback) {
    // Reuses the id of an existing book with the same name.
    AsyncTask.execute(new SaveEntryRunnable(book, callback));
  }
  
  public static final class UpdateEntryTask extends AsyncTask<JournalTemplate, Void, Void> {
    /**
     * Field(s)
     */
    public JournalEntry entry;
    public Callback<Void> callback;
    
    @Override
    public Void doInBackground(JournalTemplate... items) {
      // The entry field must be set before execute; the items come from the task's arguments, and
      // the optional callback runs on the main thread.
      SettingsHolderCopy.modified = true;
      JournalViewModel.database.database.saveEntryItems(entry,
        items);
      return null;
    }
    
    @Override
    public void onPostExecute(Void nothing) {
      if (callback != null) {
        callback.onResult(null);
      }
    }
    
  }
  
}
