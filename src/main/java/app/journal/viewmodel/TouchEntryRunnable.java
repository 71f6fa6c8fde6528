/*
 * Marks a book deleted, stamps its update time and sets the modified flag, then updates it through
 * JournalViewModel's static store and passes the same book to the optional callback on the running
 * thread.
 */
package app.journal.viewmodel;

import app.crypto.Callback;
import app.journal.Book;
import app.journal.SettingsHolderCopy;

import time.TimeUtils;

public final class TouchEntryRunnable implements Runnable {
  /**
   * Field(s)
   */
  public final Book book;
  public final Callback callback;
  
  /**
   * Constructor(s)
   */
  public TouchEntryRunnable(Book book, Callback callback) {
    this.book = book;
    this.callback = callback;
  }
  
  @Override
  public void run() {
    SettingsHolderCopy database = JournalViewModel.database;
    SettingsHolderCopy.modified = true;
    book.deleted = true;
    book.updated = TimeUtils.now();
    database.database.updateBook(book);
    if (this.callback != null) {
      this.callback.onResult(this.book);
    }
  }
}
