/*
 * Room callback that, when the database is first created, hands a StatusLoader to a new
 * single-thread executor so its database reads run off the thread doing the creation.
 */
package billing;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class DatabaseCreateCallback extends RoomDatabase.Callback {
    public final Context context;

    public DatabaseCreateCallback(Context context) {
        this.context = context;
    }

    @Override
    public final void onCreate(SupportSQLiteDatabase db) {
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();
        executorService.execute(new StatusLoader(this));
    }
}
