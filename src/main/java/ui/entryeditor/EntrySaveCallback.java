/*
 * An empty callback for SaveJournalTask that ignores the saved entry.
 */
package ui.entryeditor;

import app.crypto.Callback;
import app.journal.JournalEntry;

public final class EntrySaveCallback implements Callback<JournalEntry> {

  @Override
  public void onResult(JournalEntry result) {
  }
}
