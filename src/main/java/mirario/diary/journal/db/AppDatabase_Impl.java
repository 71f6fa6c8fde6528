/*
 * Concrete Room database: it supplies the open helper whose delegate creates, drops and checks six
 * tables at schema version 1, the invalidation tracker over those tables, a full data wipe, and
 * the two DAOs. Room calls createOpenHelper while building the database; the RoomOpenHelper then
 * routes file events to the delegate, running createAllTables and onCreate for a new file, and
 * onOpen, which enables foreign keys and starts change tracking, on every open. Each DAO accessor
 * builds its object once under a lock on this database and returns that same object afterwards.
 */
package mirario.diary.journal.db;

import android.content.Context;

import app.journal.BookTemplateDao;
import app.journal.JournalDao;
import app.journal.JournalDao2;
import app.journal.JournalDao3;

import androidx.room.InvalidationTracker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Set once by templateDao(); volatile so a JournalDao2 published inside the lock is seen fully
   * built by threads reading it without the lock.
   */
  public volatile JournalDao2 cachedJournalDao;

  /**
   * Set once by journalDao() with a BookTemplateDao, published the same way.
   */
  public volatile BookTemplateDao cachedTemplateDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 is the schema version. No migrations are supplied, so there is no upgrade path from
    // any other version.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs for a new file and after dropAllTables. The room_master_table row stores the schema
      // identity string, which must equal the first hash passed to RoomOpenHelper below, because
      // Room compares them when reopening the file.
      @Override
      public final void createAllTables(SupportSQLiteDatabase _db) {
        final SupportSQLiteDatabase _database = _db;
        _database.execSQL("CREATE TABLE IF NOT EXISTS `Template` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `items` TEXT NOT NULL, `version` INTEGER NOT NULL, `hidden` INTEGER NOT NULL, `updated` TEXT NOT NULL, `last_used` TEXT)");
        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Template_name_version` ON `Template` (`name`, `version`)");
        // The foreign key names Book before Book is created; SQLite accepts this because
        // references are resolved when rows change, not at CREATE. The unique index allows at most
        // one entry per book and date.
        _database.execSQL("CREATE TABLE IF NOT EXISTS `JournalEntry` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `book_id` INTEGER NOT NULL, `date` TEXT NOT NULL, `userInputs` TEXT NOT NULL, `updated` TEXT, `deleted` INTEGER, `marker_id` INTEGER, `markers` TEXT, FOREIGN KEY(`book_id`) REFERENCES `Book`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_JournalEntry_book_id_date` ON `JournalEntry` (`book_id`, `date`)");
        // The key includes the display order, so one entry may list the same template at two
        // positions. The separate template_id index serves lookups and cascades from the Template
        // side, which the key, led by journal_id, cannot.
        _database.execSQL("CREATE TABLE IF NOT EXISTS `JournalTemplate` (`journal_id` INTEGER NOT NULL, `template_id` INTEGER NOT NULL, `template_display_order` INTEGER NOT NULL, PRIMARY KEY(`journal_id`, `template_id`, `template_display_order`), FOREIGN KEY(`journal_id`) REFERENCES `JournalEntry`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`template_id`) REFERENCES `Template`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _database.execSQL("CREATE INDEX IF NOT EXISTS `index_JournalTemplate_template_id` ON `JournalTemplate` (`template_id`)");
        // Each image slot of an entry holds one path; a second image at the same display_order for
        // that entry violates the key.
        _database.execSQL("CREATE TABLE IF NOT EXISTS `JournalImage` (`journal_id` INTEGER NOT NULL, `path` TEXT NOT NULL, `display_order` INTEGER NOT NULL, PRIMARY KEY(`journal_id`, `display_order`), FOREIGN KEY(`journal_id`) REFERENCES `JournalEntry`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _database.execSQL("CREATE TABLE IF NOT EXISTS `TemplateInfo` (`template_name` TEXT NOT NULL, `color` TEXT, `updated` TEXT NOT NULL, PRIMARY KEY(`template_name`))");
        // `order` is an SQL keyword, so it must stay backtick-quoted here and in any query that
        // names it.
        _database.execSQL("CREATE TABLE IF NOT EXISTS `Book` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `color` TEXT NOT NULL, `updated` TEXT NOT NULL, `deleted` INTEGER NOT NULL, `order` INTEGER NOT NULL)");
        _database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Book_name` ON `Book` (`name`)");
        _database.execSQL("CREATE INDEX IF NOT EXISTS `index_Book_order` ON `Book` (`order`)");
        _database.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _database.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd2cf79dc520a99bbdb650c6ed70f6696')");
      }

      // Room calls this on its destructive path, before createAllTables runs again; all stored
      // rows are lost.
      @Override
      public final void dropAllTables(SupportSQLiteDatabase _db) {
        final SupportSQLiteDatabase _database = _db;
        _database.execSQL("DROP TABLE IF EXISTS `Template`");
        _database.execSQL("DROP TABLE IF EXISTS `JournalEntry`");
        _database.execSQL("DROP TABLE IF EXISTS `JournalTemplate`");
        _database.execSQL("DROP TABLE IF EXISTS `JournalImage`");
        _database.execSQL("DROP TABLE IF EXISTS `TemplateInfo`");
        _database.execSQL("DROP TABLE IF EXISTS `Book`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            Objects.requireNonNull(mCallbacks.get(_i));
          }
        }
      }

      // Forwards the new-file event to each builder callback, such as the JournalDatabaseCallback
      // added in AppDatabase.getInstance, after the tables exist.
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
        mDatabase = _db;
        final SupportSQLiteDatabase _database = _db;
        // SQLite leaves foreign keys off on each new connection, so without this the CASCADE
        // deletes from Book to JournalEntry and on to JournalTemplate and JournalImage would not
        // happen. It runs before the callbacks so their writes obey the constraints.
        _database.execSQL("PRAGMA foreign_keys = ON");
        // Starts change tracking on this connection for the tables listed in
        // createInvalidationTracker.
        internalInitInvalidationTracker(_database);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_database);
          }
        }
      }

      @Override
      public final void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Runs before any migration; this schema has no FTS tables, so there are no triggers of its
      // own to drop.
      @Override
      public final void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares each live table with the expected definition and returns at the first mismatch,
      // so later tables go unchecked; the failure text shows both sides. Expected columns, keys
      // and indexes must match the CREATE statements exactly, or a valid file would be rejected.
      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsTemplate = new HashMap<String, TableInfo.Column>(7);
        // Arguments are name, type, notNull, primary-key position and default. The autoincrement
        // id is the only key column here (position 1) and is not declared NOT NULL, so notNull is
        // false; ordinary columns have position 0.
        _columnsTemplate.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsTemplate.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsTemplate.put("items", new TableInfo.Column("items", "TEXT", true, 0, null, 1));
        _columnsTemplate.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, 1));
        _columnsTemplate.put("hidden", new TableInfo.Column("hidden", "INTEGER", true, 0, null, 1));
        _columnsTemplate.put("updated", new TableInfo.Column("updated", "TEXT", true, 0, null, 1));
        _columnsTemplate.put("last_used", new TableInfo.Column("last_used", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplate = new HashSet<TableInfo.Index>(1);
        // Index names, uniqueness and columns must match the CREATE INDEX statements exactly.
        _indicesTemplate.add(new TableInfo.Index("index_Template_name_version", true, Arrays.asList("name", "version")));
        final TableInfo _infoTemplate = new TableInfo("Template", _columnsTemplate, _foreignKeysTemplate, _indicesTemplate);
        final TableInfo _existingTemplate = TableInfo.read(_db, "Template");
        // Example: an older file whose Template lacks last_used reads back six columns, equals
        // fails, and this returns false with the Expected and Found listings.
        if (!_infoTemplate.equals(_existingTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "Template(mirario.diary.journal.db.Template).\n"
                  + " Expected:\n" + _infoTemplate + "\n"
                  + " Found:\n" + _existingTemplate);
        }
        final HashMap<String, TableInfo.Column> _columnsJournalEntry = new HashMap<String, TableInfo.Column>(8);
        _columnsJournalEntry.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsJournalEntry.put("book_id", new TableInfo.Column("book_id", "INTEGER", true, 0, null, 1));
        _columnsJournalEntry.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsJournalEntry.put("userInputs", new TableInfo.Column("userInputs", "TEXT", true, 0, null, 1));
        _columnsJournalEntry.put("updated", new TableInfo.Column("updated", "TEXT", false, 0, null, 1));
        _columnsJournalEntry.put("deleted", new TableInfo.Column("deleted", "INTEGER", false, 0, null, 1));
        _columnsJournalEntry.put("marker_id", new TableInfo.Column("marker_id", "INTEGER", false, 0, null, 1));
        _columnsJournalEntry.put("markers", new TableInfo.Column("markers", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJournalEntry = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are referenced table, ON DELETE action, ON UPDATE action, local columns and
        // referenced columns, so CASCADE and NO ACTION here mirror the SQL's ON DELETE CASCADE and
        // ON UPDATE NO ACTION.
        _foreignKeysJournalEntry.add(new TableInfo.ForeignKey("Book", "CASCADE", "NO ACTION", Arrays.asList("book_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesJournalEntry = new HashSet<TableInfo.Index>(1);
        _indicesJournalEntry.add(new TableInfo.Index("index_JournalEntry_book_id_date", true, Arrays.asList("book_id", "date")));
        final TableInfo _infoJournalEntry = new TableInfo("JournalEntry", _columnsJournalEntry, _foreignKeysJournalEntry, _indicesJournalEntry);
        final TableInfo _existingJournalEntry = TableInfo.read(_db, "JournalEntry");
        if (!_infoJournalEntry.equals(_existingJournalEntry)) {
          return new RoomOpenHelper.ValidationResult(false, "JournalEntry(mirario.diary.journal.db.JournalEntry).\n"
                  + " Expected:\n" + _infoJournalEntry + "\n"
                  + " Found:\n" + _existingJournalEntry);
        }
        final HashMap<String, TableInfo.Column> _columnsJournalTemplate = new HashMap<String, TableInfo.Column>(3);
        // Positions 1, 2 and 3 follow the order of the composite PRIMARY KEY (journal_id,
        // template_id, template_display_order); swapping them would fail validation.
        _columnsJournalTemplate.put("journal_id", new TableInfo.Column("journal_id", "INTEGER", true, 1, null, 1));
        _columnsJournalTemplate.put("template_id", new TableInfo.Column("template_id", "INTEGER", true, 2, null, 1));
        _columnsJournalTemplate.put("template_display_order", new TableInfo.Column("template_display_order", "INTEGER", true, 3, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJournalTemplate = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysJournalTemplate.add(new TableInfo.ForeignKey("JournalEntry", "CASCADE", "NO ACTION", Arrays.asList("journal_id"), Arrays.asList("id")));
        _foreignKeysJournalTemplate.add(new TableInfo.ForeignKey("Template", "CASCADE", "NO ACTION", Arrays.asList("template_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesJournalTemplate = new HashSet<TableInfo.Index>(1);
        _indicesJournalTemplate.add(new TableInfo.Index("index_JournalTemplate_template_id", false, Arrays.asList("template_id")));
        final TableInfo _infoJournalTemplate = new TableInfo("JournalTemplate", _columnsJournalTemplate, _foreignKeysJournalTemplate, _indicesJournalTemplate);
        final TableInfo _existingJournalTemplate = TableInfo.read(_db, "JournalTemplate");
        if (!_infoJournalTemplate.equals(_existingJournalTemplate)) {
          return new RoomOpenHelper.ValidationResult(false, "JournalTemplate(mirario.diary.journal.db.JournalTemplate).\n"
                  + " Expected:\n" + _infoJournalTemplate + "\n"
                  + " Found:\n" + _existingJournalTemplate);
        }
        final HashMap<String, TableInfo.Column> _columnsJournalImage = new HashMap<String, TableInfo.Column>(3);
        _columnsJournalImage.put("journal_id", new TableInfo.Column("journal_id", "INTEGER", true, 1, null, 1));
        _columnsJournalImage.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
        _columnsJournalImage.put("display_order", new TableInfo.Column("display_order", "INTEGER", true, 2, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJournalImage = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysJournalImage.add(new TableInfo.ForeignKey("JournalEntry", "CASCADE", "NO ACTION", Arrays.asList("journal_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesJournalImage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJournalImage = new TableInfo("JournalImage", _columnsJournalImage, _foreignKeysJournalImage, _indicesJournalImage);
        final TableInfo _existingJournalImage = TableInfo.read(_db, "JournalImage");
        if (!_infoJournalImage.equals(_existingJournalImage)) {
          return new RoomOpenHelper.ValidationResult(false, "JournalImage(mirario.diary.journal.db.JournalImage).\n"
                  + " Expected:\n" + _infoJournalImage + "\n"
                  + " Found:\n" + _existingJournalImage);
        }
        final HashMap<String, TableInfo.Column> _columnsTemplateInfo = new HashMap<String, TableInfo.Column>(3);
        // The text name is the whole primary key, so position 1 with notNull true; there is no id
        // column.
        _columnsTemplateInfo.put("template_name", new TableInfo.Column("template_name", "TEXT", true, 1, null, 1));
        _columnsTemplateInfo.put("color", new TableInfo.Column("color", "TEXT", false, 0, null, 1));
        _columnsTemplateInfo.put("updated", new TableInfo.Column("updated", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTemplateInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTemplateInfo = new TableInfo("TemplateInfo", _columnsTemplateInfo, _foreignKeysTemplateInfo, _indicesTemplateInfo);
        final TableInfo _existingTemplateInfo = TableInfo.read(_db, "TemplateInfo");
        if (!_infoTemplateInfo.equals(_existingTemplateInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "TemplateInfo(mirario.diary.journal.db.TemplateInfo).\n"
                  + " Expected:\n" + _infoTemplateInfo + "\n"
                  + " Found:\n" + _existingTemplateInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsBook = new HashMap<String, TableInfo.Column>(6);
        _columnsBook.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, 1));
        _columnsBook.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsBook.put("color", new TableInfo.Column("color", "TEXT", true, 0, null, 1));
        _columnsBook.put("updated", new TableInfo.Column("updated", "TEXT", true, 0, null, 1));
        _columnsBook.put("deleted", new TableInfo.Column("deleted", "INTEGER", true, 0, null, 1));
        _columnsBook.put("order", new TableInfo.Column("order", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBook = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBook = new HashSet<TableInfo.Index>(2);
        _indicesBook.add(new TableInfo.Index("index_Book_name", true, Arrays.asList("name")));
        _indicesBook.add(new TableInfo.Index("index_Book_order", false, Arrays.asList("order")));
        final TableInfo _infoBook = new TableInfo("Book", _columnsBook, _foreignKeysBook, _indicesBook);
        final TableInfo _existingBook = TableInfo.read(_db, "Book");
        if (!_infoBook.equals(_existingBook)) {
          return new RoomOpenHelper.ValidationResult(false, "Book(mirario.diary.journal.db.Book).\n"
                  + " Expected:\n" + _infoBook + "\n"
                  + " Found:\n" + _existingBook);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d2cf79dc520a99bbdb650c6ed70f6696", "4f75365c57092af814fc3b7614c4b063");
    final Context _context = configuration.context;
    final String _name = configuration.name;
    // A null context is rejected here, before any helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The configured factory builds the real helper; the RoomOpenHelper set as its callback is
    // what routes create, open and upgrade events to the delegate.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Only changes to these six table names reach Room observers; a new table must be added here or
   * queries on it will not refresh. The empty maps mean there are no FTS shadow tables and no
   * views.
   */
  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Template","JournalEntry","JournalTemplate","JournalImage","TemplateInfo","Book");
  }

  /**
   * Maps each DAO type to the converters it needs; both lists are empty, so neither DAO requires
   * any type converter.
   */
  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(JournalDao3.class, Collections.emptyList());
    _typeConvertersMap.put(JournalDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  /**
   * Empties all six tables in one transaction, leaving the schema in place, then compacts the
   * file.
   */
  @Override
  public final void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Foreign keys are checked at commit, when every table is empty.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      // Child tables go first, before the JournalEntry, Template and Book rows they point to.
      _db.execSQL("DELETE FROM `JournalTemplate`");
      _db.execSQL("DELETE FROM `JournalImage`");
      _db.execSQL("DELETE FROM `JournalEntry`");
      _db.execSQL("DELETE FROM `Template`");
      _db.execSQL("DELETE FROM `TemplateInfo`");
      _db.execSQL("DELETE FROM `Book`");
      super.setTransactionSuccessful();
    } finally {
      // If a DELETE threw, the transaction was never marked successful, so this rolls every delete
      // back; the checkpoint and VACUUM still run.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log back into the main database file; the cursor
      // is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked creation: the unlocked read is the fast path, and the second null check inside
   * the lock stops two first callers from each building a JournalDao2. Example: threads A and B
   * both see null, A builds it, B then enters, finds it set and returns A's object.
   */
  @Override
  public final JournalDao templateDao() {
    if (cachedJournalDao != null) {
      return cachedJournalDao;
    } else {
      synchronized(this) {
        if(cachedJournalDao == null) {
          cachedJournalDao = new JournalDao2(this);
        }
        return cachedJournalDao;
      }
    }
  }

  /**
   * Same pattern as templateDao(), locking on the same object and returning one BookTemplateDao.
   */
  @Override
  public final JournalDao3 journalDao() {
    if (cachedTemplateDao != null) {
      return cachedTemplateDao;
    } else {
      synchronized(this) {
        if(cachedTemplateDao == null) {
          cachedTemplateDao = new BookTemplateDao(this);
        }
        return cachedTemplateDao;
      }
    }
  }
}
