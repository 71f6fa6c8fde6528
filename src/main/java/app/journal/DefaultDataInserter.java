/*
 * Runnable that seeds a new database with the default templates, template infos and the one
 * default book, using the context held by the callback that created it.
 */
package app.journal;

import mirario.diary.journal.db.AppDatabase;

public final class DefaultDataInserter implements Runnable {

  public final JournalDatabaseCallback callback;

  public DefaultDataInserter(JournalDatabaseCallback callback) {
    this.callback = callback;
  }

  @Override
  public final void run() {
    AppDatabase.getInstance(callback.context)
        .journalDao()
        .insertDefaults(
            Template.defaultTemplates(callback.context),
            TemplateInfo.defaultTemplateInfos(callback.context),
            Book.createDefaults(callback.context));
  }
}
