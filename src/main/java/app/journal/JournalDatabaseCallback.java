/*
 * Room callback that seeds defaults when the database is first created and applies a one-time
 * rename and vacuum on open.
 */
package app.journal;

import android.content.Context;

import androidx.preference.PreferenceManager;

import mirario.diary.journal.R;
import mirario.diary.journal.db.AppDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.crypto.AppUtils;

public final class JournalDatabaseCallback extends RoomDatabase.Callback {

  public final Context context;

  public JournalDatabaseCallback(Context context) {
    this.context = context;
  }

  @Override
  public final void onCreate(SupportSQLiteDatabase db) {
    // The seed data is inserted on its own background thread; shutdown lets that queued task
    // finish but accepts no more tasks.
    ExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    executor.execute(new DefaultDataInserter(this));
    executor.shutdown();
    // Tutorial defaults are set unless the tutorials_none preference is true.
    if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("tutorials_none", false)) {
      AppUtils.setTutorialDefaults(context);
    }
  }

  @Override
  public final void onOpen(SupportSQLiteDatabase db) {
    // Runs only while AppDatabase.initialized is set, and clears the flag afterwards. The default
    // book with id 0 takes the current localized name, with single quotes doubled for the SQL
    // literal, and the database file is vacuumed.
    if (AppDatabase.initialized) {
      String renameStatement =
          String.format("UPDATE `Book` SET name = '%s' WHERE id = '0'",
              context.getString(R.string.my_journal).replace("'", "''"));
      db.execSQL(renameStatement);

      // VACUUM
      db.execSQL("VACUUM");
      AppDatabase.initialized = false;
    }

  }
}
