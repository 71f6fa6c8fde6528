/*
 * Sets the modified flag and saves one entry marker through EntryPagingViewModel's static
 * database, which must be assigned before this runs.
 */
package app.journal.viewmodel;

import app.journal.EntryMarker;
import app.journal.SettingsHolder;

public final class UpdateEntryRunnable implements Runnable {
  /**
   * Field(s)
   */
  public final EntryMarker item;
  
  /**
   * Constructor(s)
   */
  public UpdateEntryRunnable(EntryMarker item) {
    this.item = item;
  }
  
  /**
   * Method(s)
   */
  @Override
  public void run() {
    SettingsHolder.modified = true;
    EntryPagingViewModel.database.journalEntryDao.saveItem(item);
  }
  
}
