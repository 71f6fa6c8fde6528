/*
 * Keeps a local copy of the one-time status rows. The constructor takes a LiveData of all rows
 * from the DAO once, and setItems replaces the whole table on the given executor.
 */
package localdata;

import androidx.lifecycle.LiveData;

import mirario.diary.journal.newbilling.data.disk.onetime.OneTimeAppDatabase;

import java.util.List;
import java.util.concurrent.Executor;

import model.BookEntity;

import androidx.room.RoomDatabase;

public final class LocalDataSource {
    public LiveData<List<BookEntity>> bookEntities;
    public final Executor executor;
    public final OneTimeAppDatabase database;
    public static volatile LocalDataSource instance;

    public LocalDataSource(Executor executor, OneTimeAppDatabase database) {
        this.executor = executor;
        this.database = database;
        this.bookEntities = database.oneTimeStatusDao().observeAll();
    }

    public final void setItems( List<BookEntity> newBooks) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                RoomDatabase db = database;
                Runnable replaceTask = () -> {
                    database.oneTimeStatusDao().deleteAll();
                    database.oneTimeStatusDao().insert(newBooks);
                };
                // Delete and insert inside one transaction
                db.beginTransaction();
                try {
                    replaceTask.run();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        });
    }
}
