/*
 * Declares the Room database with two DAO accessors and one shared instance, built on first
 * request over "mirario.db" with a JournalDatabaseCallback attached.
 */
package mirario.diary.journal.db;

import android.content.Context;

import app.journal.JournalDao;
import app.journal.JournalDao3;
import app.journal.JournalDatabaseCallback;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {
    public abstract JournalDao templateDao();
    public abstract JournalDao3 journalDao();

    public static boolean initialized;
    public static AppDatabase instance;

    /**
     * Synchronized, so concurrent first calls build one instance; once built, the context argument
     * is ignored.
     */
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room
                    .databaseBuilder(context, AppDatabase.class, "mirario.db")
                    .addCallback(new JournalDatabaseCallback(context))
                    .build();
        }
        return instance;
    }
}
