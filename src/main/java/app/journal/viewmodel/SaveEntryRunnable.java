/*
 * Writes a book through JournalViewModel's static store from a background runnable. It looks the
 * name up first, stamps the update time and sets the modified flag in both branches, saves, then
 * hands the book to the optional callback on the running thread.
 */
package app.journal.viewmodel;

import app.crypto.Callback;
import app.journal.Book;
import app.journal.SettingsHolderCopy;

import time.TimeUtils;

public final class SaveEntryRunnable implements Runnable {
  /**
   * Field(s)
   */
  public final Book book;
  public final Callback callback;
  
  /**
   * Constructor(s)
   */
  public SaveEntryRunnable(Book book, Callback callback) {
    this.book = book;
    this.callback = callback;
  }
  
  @Override
  public void run() {
    SettingsHolderCopy database = JournalViewModel.database;
    Book oldBook = database.database.findBookByName(book.name);
    
    if (oldBook == null) {
      SettingsHolderCopy.modified = true;
      book.updated = TimeUtils.now();
      database.database.saveBook(book);
    }
    else {
      // The found book's id replaces this book's own id before the save.
      book.id = oldBook.id;
      SettingsHolderCopy.modified = true;
      book.updated = TimeUtils.now();
      database.database.saveBook(book);
    }
    
    if (this.callback != null) {
      this.callback.onResult(book);
    }
  }
}
