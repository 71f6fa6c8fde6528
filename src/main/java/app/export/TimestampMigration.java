package app.export;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import org.threeten.bp.OffsetDateTime;

/*
 * Sets the updated time of all templates, journal entries and template infos to now
 */
public final class TimestampMigration extends RoomDatabase.Callback {

    @Override
    public final void onOpen(SupportSQLiteDatabase database) {
        // The timestamp is read once and shared by all three updates, so every row in the three
        // tables ends up with the same value.
        String[] params = new String[]{OffsetDateTime.now().toString()};
        database.execSQL("update template set updated = ?", params);
        database.execSQL("update journalentry set updated = ?", params);
        database.execSQL("update TemplateInfo set updated = ?", params);
    }
}
