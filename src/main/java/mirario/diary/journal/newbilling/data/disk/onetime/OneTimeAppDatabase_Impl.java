/*
 * Room's implementation of the onetimestatus database. createOpenHelper wraps a delegate that
 * creates, drops and checks the one table in a RoomOpenHelper, then hands it to the configured
 * SQLite helper factory. On open, the delegate stores the database and starts the invalidation
 * tracker before running the registered callbacks, so they see a ready database. clearAllTables
 * empties the table in one transaction. oneTimeStatusDao builds its DAO on first use and shares it
 * afterwards.
 */
package mirario.diary.journal.newbilling.data.disk.onetime;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import billing.OneTimeStatusDao;
import billing.OneTimeStatusDaoImpl;

public final class OneTimeAppDatabase_Impl extends OneTimeAppDatabase {
  /**
   * Null until oneTimeStatusDao first runs; volatile so the unlocked read in the double check sees
   * a fully built DAO.
   */
  public volatile OneTimeStatusDao cachedOneTimeStatusDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1 and no migrations.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        // primaryKey 0 is written as NULL by the insert, so SQLite assigns the next key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `onetimestatus` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `statusJson` TEXT, `alreadyOwned` INTEGER NOT NULL, `isLocalPurchase` INTEGER NOT NULL, `sku` TEXT, `purchaseToken` TEXT)");
        // room_master_table keeps one row, id 42, whose hash Room compares on later opens to
        // detect a changed schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Must equal the identity hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c4f3d3aacd6487e3fbf67cefff373443')");
      }

      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `onetimestatus`");
      }

      @Override
      public final void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public final void onOpen(SupportSQLiteDatabase _db) {
        // Set before the tracker and callbacks run, so anything they reach through this database
        // object already has an open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns must match the CREATE TABLE above; if they differ, every open of an
        // existing file fails validation.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(6);
        // Primary-key position 1 makes primaryKey the only key column; a position of 0 means a
        // column is not part of the key.
        _columns.put("primaryKey", new TableInfo.Column("primaryKey", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("statusJson", new TableInfo.Column("statusJson", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The notNull flags mirror the table SQL: true for the NOT NULL INTEGER columns, false for
        // the nullable TEXT ones.
        _columns.put("alreadyOwned", new TableInfo.Column("alreadyOwned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("isLocalPurchase", new TableInfo.Column("isLocalPurchase", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("onetimestatus", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "onetimestatus");
        // Any difference in a column's name, type, nullability or key position makes this check
        // fail and reports both layouts.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "onetimestatus(model.BookEntity).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "c4f3d3aacd6487e3fbf67cefff373443", "6279135f995bcd27b89112bd2cb1541b");
    final Context _context = configuration.context;
    // The file name is taken from the configuration, so it is onetime.db when the database is
    // built by OneTimeAppDatabase.getInstance.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(configuration.name).callback(_openCallback).build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no views or shadow tables; writes to onetimestatus
    // notify its observers.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), "onetimestatus");
  }

  @Override
  public final void clearAllTables() {
    // Throws on the main thread, since the delete below runs synchronously.
    super.assertNotMainThread();
    super.beginTransaction();
    try {
      // Deletes only the rows; the table and the identity row stay, so the schema check still
      // passes on the next open.
      super.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `onetimestatus`");
      super.setTransactionSuccessful();
    } finally {
      // Without setTransactionSuccessful, for example after a failed delete, ending the
      // transaction rolls it back and every row is kept.
      super.endTransaction();
    }
  }

  @Override
  public final OneTimeStatusDao oneTimeStatusDao() {
    // Double-checked: the DAO is created once per database object.
    if (cachedOneTimeStatusDao != null) {
      return cachedOneTimeStatusDao;
    } else {
      synchronized(this) {
        if(cachedOneTimeStatusDao == null) {
          cachedOneTimeStatusDao = new OneTimeStatusDaoImpl(this);
        }
        return cachedOneTimeStatusDao;
      }
    }
  }
}
