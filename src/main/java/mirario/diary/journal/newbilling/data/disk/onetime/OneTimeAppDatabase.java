package mirario.diary.journal.newbilling.data.disk.onetime;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import billing.DatabaseCreateCallback;
import billing.OneTimeStatusDao;

/**
 * Room database of the one-time purchase statuses (table onetimestatus); the DAO accessor is
 * implemented in OneTimeAppDatabase_Impl.
 */
public abstract class OneTimeAppDatabase extends RoomDatabase {
    public abstract OneTimeStatusDao oneTimeStatusDao();

    public static OneTimeAppDatabase instance;

    /**
     * Synchronized so only one builder ever runs; later contexts are ignored.
     */
    public static synchronized OneTimeAppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room
                    .databaseBuilder(context.getApplicationContext(), OneTimeAppDatabase.class, "onetime.db")
                    .addCallback(new DatabaseCreateCallback(context.getApplicationContext()))
                    .build();
        }
        return instance;
    }
}
