package app.journal.viewmodel;

import app.crypto.Callback;
import app.journal.Book;
import app.journal.SettingsHolderCopy;

import time.TimeUtils;

/**
 * Flags the book as deleted, stamps updated and writes it through updateBook. The modified flag is
 * set first, and the callback gets the same object.
 */
public final class TouchEntryRunnable implements Runnable {
  /**
   * Field(s)
   */
  public final Book entry;
  public final Callback callback;
  
  /**
   * Constructor(s)
   */
  public TouchEntryRunnable(Book entry, Callback callback) {
    this.entry = entry;
    this.callback = callback;
  }
  
  @Override
  public void run() {
    SettingsHolderCopy database = JournalViewModel.database;
    SettingsHolderCopy.modified = true;
    entry.deleted = true;
    entry.updated = TimeUtils.now();
    database.database.updateBook(entry);
    if (this.callback != null) {
      this.callback.onResult(this.entry);
    }
  }
}
