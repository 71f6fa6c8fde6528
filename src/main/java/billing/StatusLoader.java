/*
 * Runnable started by the database-created callback; it gets the shared one-time database through
 * the callback's context and reads the current value of the observeAll LiveData.
 */
package billing;

import mirario.diary.journal.newbilling.data.disk.onetime.OneTimeAppDatabase;

import java.util.List;

import model.BookEntity;

public final class StatusLoader implements Runnable {
    public final DatabaseCreateCallback callback;

    public StatusLoader(DatabaseCreateCallback databaseCreateCallback) {
        this.callback = databaseCreateCallback;
    }

    @Override
    public final void run() {
        OneTimeAppDatabase oneTimeAppDatabase = OneTimeAppDatabase.getInstance(callback.context);
        List<BookEntity> all = (List) oneTimeAppDatabase.oneTimeStatusDao().observeAll().getValue();
    }
}
