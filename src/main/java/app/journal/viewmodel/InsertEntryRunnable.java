/*
 * Inserts one journal entry after setting the modified flag, then reports to the callback on the
 * same thread that ran it; the callback must be non-null, since it is called without a check.
 */
package app.journal.viewmodel;

import app.crypto.Callback;
import app.journal.JournalEntry;
import app.journal.SettingsHolder;

public final class InsertEntryRunnable implements Runnable {
  /**
   * Field(s)
   */
  public final JournalEntry entry;
  public final Callback<Void> callback;

  /**
   * Constructor(s)
   */
  public InsertEntryRunnable(JournalEntry entry, Callback<Void> callback) {
    this.entry = entry;
    this.callback = callback;
  }

  /**
   * Method(s)
   */
  @Override
  public void run() {
    SettingsHolder.modified = true;
    EntryPagingViewModel.database.journalEntryDao.insertEntry(entry);
    callback.onResult(null);
  }
}
