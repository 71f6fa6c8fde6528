/*
 * Carries out JournalDao's entry, image, template-link and template queries on one Room database.
 * Each table is described by a Table value, from which insert and update adapters are built and
 * rows are read back into entities. Plain reads go through query, writes through execute, update
 * or insertAndReturnId, and LiveData reads through observe, which reruns the statement after
 * writes to the tables it names. Entry groups are assembled in two steps: readGroups reads the
 * entries, then loadRelation fetches their links, templates, infos and images in batched IN
 * queries and attaches them by key.
 */
package app.journal;

import android.database.Cursor;
import android.util.Pair;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Function;

import app.tags.TemplateItemList;
import converters.DateUtils2;
import summary.EntrySummary;

/**
 * The database's implementation of JournalDao, made by AppDatabase_Impl. The tables' columns and
 * the statements that read and write their rows stand here once, for BookTemplateDao too.
 * "deleted IS NOT 1" keeps the entries that were never deleted, whose flag is 0 or null.
 */
public final class JournalDao2 extends JournalDao {
  /**
   * The columns of a table, the positions of its key columns among them, how an entity's values
   * line up with them and how a row of them becomes an entity again.
   */
  public static final class Table<T> {
    public final String name;

    public final String[] columns;

    /**
     * These are indexes into columns, not names. update uses them both to build the WHERE clause
     * and to pick the key values out of the entity's row.
     */
    public final int[] keys;

    /**
     * Must return one value per column, in the order of columns, since bind goes by position only.
     */
    public final Function<T, Object[]> values;

    /**
     * Reads the row the cursor stands on, by column name, so extra columns in a query are ignored.
     */
    public final Function<Cursor, T> reader;

    public Table(String name, String[] columns, int[] keys, Function<T, Object[]> values, Function<Cursor, T> reader) {
      this.name = name;
      this.columns = columns;
      this.keys = keys;
      this.values = values;
      this.reader = reader;
    }

    /**
     * An insert that resolves a clash with an existing row by the given conflict clause: IGNORE
     * makes insertAndReturnId answer -1, REPLACE deletes the old row first.
     */
    public EntityInsertionAdapter<T> insert(RoomDatabase db, String conflict) {
      StringBuilder sql = StringUtil.newStringBuilder();
      sql.append("INSERT OR ").append(conflict).append(" INTO `").append(name).append("` (`");
      // Column names are backquoted because some, like order, are SQL keywords.
      sql.append(String.join("`,`", columns)).append("`) VALUES (");
      StringUtil.appendPlaceholders(sql, columns.length);
      // Example for INFO with IGNORE: INSERT OR IGNORE INTO `TemplateInfo`
      // (`template_name`,`color`,`updated`) VALUES (?,?,?).
      final String query = sql.append(")").toString();
      return new EntityInsertionAdapter<T>(db) {
        @Override
        public String createQuery() {
          return query;
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, T value) {
          // Binds the values from position 1 up, matching the column list.
          JournalDao2.bind(stmt, values.apply(value));
        }
      };
    }

    /**
     * An update of the row with the entity's key. Its values come first, then its key values.
     */
    public EntityDeletionOrUpdateAdapter<T> update(RoomDatabase db) {
      StringBuilder sql = new StringBuilder("UPDATE OR ABORT `").append(name).append("` SET `");
      // Every column is set, key columns included, to the entity's current values.
      sql.append(String.join("` = ?,`", columns)).append("` = ? WHERE ");
      for (int i = 0; i < keys.length; i++) {
        // Example for IMAGE, whose keys are {0, 2}: the clause ends WHERE `journal_id` = ? AND
        // `display_order` = ?.
        sql.append(i == 0 ? "`" : " AND `").append(columns[keys[i]]).append("` = ?");
      }
      final String query = sql.toString();
      return new EntityDeletionOrUpdateAdapter<T>(db) {
        @Override
        public String createQuery() {
          return query;
        }

        @Override
        public void bind(SupportSQLiteStatement stmt, T value) {
          Object[] row = values.apply(value);
          // The row is extended with the key values to fill the WHERE placeholders. Example for
          // IMAGE: journal_id, path, display_order, then journal_id and display_order again, five
          // values for five placeholders.
          Object[] args = Arrays.copyOf(row, row.length + keys.length);
          for (int i = 0; i < keys.length; i++) {
            args[row.length + i] = row[keys[i]];
          }
          JournalDao2.bind(stmt, args);
        }
      };
    }

    public List<T> readAll(Cursor cursor) {
      return JournalDao2.readAll(cursor, reader);
    }

    public T readFirst(Cursor cursor) {
      // Null when the query found no row; otherwise only the first row is read.
      return cursor.moveToFirst() ? reader.apply(cursor) : null;
    }
  }

  /**
   * The entity's order goes to the marker_id column and its tags to markers. The date, inputs,
   * time and tags are stored as text through DateUtils2 and read back the same way.
   */
  public static final Table<JournalEntry> ENTRY = new Table<>("JournalEntry",
      new String[]{"id", "book_id", "date", "userInputs", "updated", "deleted", "marker_id", "markers"}, new int[]{0},
      entry -> new Object[]{entry.id, entry.bookId, DateUtils2.fromDate(entry.date), DateUtils2.fromUserInputs(entry.userInputs),
          DateUtils2.fromTime(entry.updated), entry.deleted, entry.order, DateUtils2.fromTags(entry.tags)},
      cursor -> {
        JournalEntry entry = new JournalEntry();
        entry.id = getLong(cursor, "id");
        entry.bookId = getLong(cursor, "book_id");
        entry.date = DateUtils2.toDate(getString(cursor, "date"));
        entry.userInputs = DateUtils2.toUserInputs(getString(cursor, "userInputs"));
        entry.updated = DateUtils2.toTime(getString(cursor, "updated"));
        entry.deleted = getBoolean(cursor, "deleted");
        entry.order = getInt(cursor, "marker_id");
        entry.setTags(DateUtils2.toTags(getString(cursor, "markers")));
        return entry;
      });

  /**
   * The key is the entry id with the display order, so one entry holds several images, one per
   * position. The image's label is stored in the path column.
   */
  public static final Table<EntryMarker> IMAGE = new Table<>("JournalImage",
      new String[]{"journal_id", "path", "display_order"}, new int[]{0, 2},
      image -> new Object[]{image.markerId, image.label, image.order},
      cursor -> {
        EntryMarker image = new EntryMarker();
        image.markerId = getLong(cursor, "journal_id");
        image.label = getString(cursor, "path");
        image.order = getInt(cursor, "display_order");
        return image;
      });

  /**
   * Every column is part of the key, so a link is identified by entry, template and position
   * together.
   */
  public static final Table<JournalTemplate> LINK = new Table<>("JournalTemplate",
      new String[]{"journal_id", "template_id", "template_display_order"}, new int[]{0, 1, 2},
      link -> new Object[]{link.journalId, link.templateId, link.displayOrder},
      cursor -> {
        JournalTemplate link = new JournalTemplate();
        link.journalId = getLong(cursor, "journal_id");
        link.templateId = getLong(cursor, "template_id");
        link.displayOrder = getInt(cursor, "template_display_order");
        return link;
      });

  /**
   * A template's createdDate is its updated column, the time this version was made; its
   * modifiedDate is last_used, which each save of an entry with the template moves on.
   */
  public static final Table<Template> TEMPLATE = new Table<>("Template",
      new String[]{"id", "name", "items", "version", "hidden", "updated", "last_used"}, new int[]{0},
      template -> new Object[]{template.id, template.name, template.items2 == null ? null : template.items2.toJson(),
          template.version, template.hidden, DateUtils2.fromTime(template.createdDate), DateUtils2.fromTime(template.modifiedDate)},
      cursor -> {
        Template template = new Template();
        template.id = getLong(cursor, "id");
        template.name = getString(cursor, "name");
        // items holds the JSON of the item list; a null list was written as NULL.
        template.items2 = TemplateItemList.fromJson(getString(cursor, "items"));
        template.version = getLong(cursor, "version");
        template.hidden = getBoolean(cursor, "hidden");
        template.createdDate = DateUtils2.toTime(getString(cursor, "updated"));
        template.modifiedDate = DateUtils2.toTime(getString(cursor, "last_used"));
        return template;
      });

  /**
   * The key is template_name, so all templates of one name share one info row.
   */
  public static final Table<TemplateInfo> INFO = new Table<>("TemplateInfo",
      new String[]{"template_name", "color", "updated"}, new int[]{0},
      info -> new Object[]{info.name, info.color, DateUtils2.fromTime(info.createdDate)},
      cursor -> {
        TemplateInfo info = new TemplateInfo();
        info.name = getString(cursor, "template_name");
        info.color = getString(cursor, "color");
        info.createdDate = DateUtils2.toTime(getString(cursor, "updated"));
        return info;
      });

  /**
   * deleted and order may be null in an entity. bind writes NULL for them, and getBoolean and
   * getInt read NULL back as null.
   */
  public static final Table<Book> BOOK = new Table<>("Book",
      new String[]{"id", "name", "color", "updated", "deleted", "order"}, new int[]{0},
      book -> new Object[]{book.id, book.name, book.color, DateUtils2.fromTime(book.updated), book.deleted, book.order},
      cursor -> {
        Book book = new Book();
        book.id = getLong(cursor, "id");
        book.name = getString(cursor, "name");
        book.color = getString(cursor, "color");
        book.updated = DateUtils2.toTime(getString(cursor, "updated"));
        book.deleted = getBoolean(cursor, "deleted");
        book.order = getInt(cursor, "order");
        return book;
      });

  /**
   * The tables a page of entry groups reads, so that a write to any of them reloads the page.
   */
  public static final String[] GROUP_TABLES = {"JournalTemplate", "Template", "TemplateInfo", "JournalImage", "JournalEntry"};

  public final RoomDatabase __db;

  private final EntityInsertionAdapter<JournalEntry> __insertionAdapterOfJournalEntry;

  private final EntityInsertionAdapter<EntryMarker> __insertionAdapterOfEntryMarker;

  private final EntityInsertionAdapter<EntryMarker> __insertionAdapterOfEntryMarker_1;

  private final EntityInsertionAdapter<JournalTemplate> __insertionAdapterOfJournalTemplate;

  private final EntityInsertionAdapter<JournalTemplate> __insertionAdapterOfJournalTemplate_1;

  private final EntityInsertionAdapter<Template> __insertionAdapterOfTemplate;

  private final EntityInsertionAdapter<TemplateInfo> __insertionAdapterOfTemplateInfo;

  private final EntityDeletionOrUpdateAdapter<JournalEntry> __updateAdapterOfJournalEntry;

  private final EntityDeletionOrUpdateAdapter<EntryMarker> __updateAdapterOfEntryMarker;

  private final EntityDeletionOrUpdateAdapter<JournalTemplate> __updateAdapterOfJournalTemplate;

  private final EntityDeletionOrUpdateAdapter<Template> __updateAdapterOfTemplate;

  private final EntityDeletionOrUpdateAdapter<TemplateInfo> __updateAdapterOfTemplateInfo;

  public JournalDao2(RoomDatabase __db) {
    this.__db = __db;
    // IMAGE and LINK get two insert adapters each. IGNORE serves the find*Id calls, which keep an
    // existing row; REPLACE serves insertItems, updateItems and updateInputs, which overwrite a
    // row with the same key.
    this.__insertionAdapterOfJournalEntry = ENTRY.insert(__db, "IGNORE");
    this.__insertionAdapterOfEntryMarker = IMAGE.insert(__db, "IGNORE");
    this.__insertionAdapterOfEntryMarker_1 = IMAGE.insert(__db, "REPLACE");
    this.__insertionAdapterOfJournalTemplate = LINK.insert(__db, "IGNORE");
    this.__insertionAdapterOfJournalTemplate_1 = LINK.insert(__db, "REPLACE");
    this.__insertionAdapterOfTemplate = TEMPLATE.insert(__db, "IGNORE");
    this.__insertionAdapterOfTemplateInfo = INFO.insert(__db, "IGNORE");
    // Each update adapter matches on its table's key columns and rewrites every column.
    this.__updateAdapterOfJournalEntry = ENTRY.update(__db);
    this.__updateAdapterOfEntryMarker = IMAGE.update(__db);
    this.__updateAdapterOfJournalTemplate = LINK.update(__db);
    this.__updateAdapterOfTemplate = TEMPLATE.update(__db);
    this.__updateAdapterOfTemplateInfo = INFO.update(__db);
  }

  /**
   * Every entry that is not deleted, by date: newest first for sort order 0, oldest first for 1.
   */
  @Override
  public DataSource.Factory<Integer, JournalEntryGroup> getPagedItems(int sortOrder) {
    // The bound ? = 1 picks the order. For 1, CASE gives each row its date and the rows ascend by
    // it. For any other value CASE gives NULL to every row, so the first sort key ties and date
    // DESC decides. Example: sort order 2 sorts like 0, newest first.
    final String _sql = "SELECT * FROM JournalEntry WHERE deleted IS NOT 1 ORDER BY CASE WHEN ? = 1 THEN date END ASC, date DESC";
    // The statement is bound once here and handed to the factory, which passes it to each source
    // it creates.
    return new EntryDao(this, acquire(_sql, sortOrder));
  }

  /**
   * The entries whose inputs or tags hold the search text, in the same order as getPagedItems.
   */
  @Override
  public DataSource.Factory<Integer, JournalEntryGroup> getPagedSearchResults(String text, String tag, int sortOrder) {
    // The text is matched without the JSON keys around each written text and without its HTML tags,
    // which the recursion takes out one at a time.
    final String _sql = "WITH RECURSIVE plain(id, text, rest) AS (SELECT id, '', replace(replace(userInputs, '{\"type\":\"W\",\"html\":\"', ''), '\"}', '') FROM JournalEntry"
        + " UNION ALL SELECT id, text || substr(rest, 1, instr(rest || '<', '<') - 1), CASE WHEN instr(substr(rest, instr(rest, '<')), '>') > 1"
        + " THEN substr(rest, instr(rest, '<') + instr(substr(rest, instr(rest, '<')), '>')) END FROM plain WHERE rest IS NOT NULL)"
        + " SELECT * FROM JournalEntry WHERE deleted IS NOT 1 AND (id IN (SELECT id FROM plain WHERE rest IS NULL AND text LIKE '%' || ? || '%') OR markers LIKE '%' || ? || '%') ORDER BY CASE WHEN ? = 1 THEN date END ASC, date DESC";
    // plain starts each entry with empty text and its inputs with the wrapper strings removed.
    // Each step appends the rest up to the next '<' and keeps what follows the matching '>', until
    // rest is NULL. Example: rest 'a<b>c' gives text 'a' and rest 'c', then text 'ac' and rest
    // NULL. Only finished rows are matched. The tag is matched against markers, and either match
    // keeps the entry. Values are bound as text, tag, sortOrder.
    return new EntryCopyDao(this, acquire(_sql, text, tag, sortOrder));
  }

  @Override
  public void insertEntry(JournalEntry journalEntry) {
    // Rewrites the row with the entry's id; with no such row nothing is written.
    update(__db, __updateAdapterOfJournalEntry, journalEntry);
  }

  @Override
  public void insertItem(EntryMarker item) {
    // Matches the image by entry id and display order and rewrites its path.
    update(__db, __updateAdapterOfEntryMarker, item);
  }

  @Override
  public void insertInput(JournalTemplate item) {
    // All three columns form the key, so the row is matched by the same values it is set to.
    update(__db, __updateAdapterOfJournalTemplate, item);
  }

  @Override
  public void insertTemplate(Template entry) {
    update(__db, __updateAdapterOfTemplate, entry);
  }

  @Override
  public void insertMeta(TemplateInfo entry) {
    update(__db, __updateAdapterOfTemplateInfo, entry);
  }

  @Override
  public void updateTimestamp(String timestamp, Long entryId) {
    // Moves only the updated time and leaves the rest of the row.
    execute(__db, "UPDATE JournalEntry SET updated = ? WHERE id = ?", timestamp, entryId);
  }

  @Override
  public void updateEntry(JournalEntry entry) {
    // Same update statement as insertEntry.
    update(__db, __updateAdapterOfJournalEntry, entry);
  }

  @Override
  public void insertItems(EntryMarker... items) {
    // With REPLACE, an image at a position the entry already uses takes that row's place. All
    // images go in one transaction.
    __db.runInTransaction(() -> __insertionAdapterOfEntryMarker_1.insert(items));
  }

  @Override
  public void deleteItems(Long journalId) {
    execute(__db, "DELETE FROM JournalImage WHERE journal_id = ?", journalId);
  }

  @Override
  public void deleteInputs(Long journalId) {
    execute(__db, "DELETE FROM JournalTemplate WHERE journal_id = ?", journalId);
  }

  @Override
  public LiveData<JournalEntry> observeEntry(String format, long bookId) {
    // There is no deleted filter, so an entry flagged deleted is returned too. With no entry for
    // the date and book the value is null.
    return observe(__db, new String[]{"JournalEntry"}, false, ENTRY::readFirst,
        "SELECT * FROM JournalEntry WHERE date = ? AND book_id = ?", format, bookId);
  }

  @Override
  public Long findEntryIdByDate(String date, Long bookId) {
    // Null when the book has no entry on the date.
    return query(__db, cursor -> cursor.moveToFirst() ? getLong(cursor, "id") : null,
        "SELECT id FROM JournalEntry WHERE date = ? AND book_id = ?", date, bookId);
  }

  @Override
  public JournalEntry getEntry(String format, long bookId) {
    return query(__db, ENTRY::readFirst, "SELECT * FROM JournalEntry WHERE date = ? AND book_id = ?", format, bookId);
  }

  @Override
  public List<EntryMarker> getItems(Long journalId) {
    return query(__db, IMAGE::readAll, "SELECT * FROM JournalImage WHERE journal_id = ? ORDER BY display_order", journalId);
  }

  /**
   * The images of every book's entry for the date.
   */
  @Override
  public LiveData<List<EntryMarker>> observeItems(String journalId) {
    // The parameter holds a date. Rows are ordered by display order alone, so images of different
    // books interleave.
    return observe(__db, new String[]{"JournalImage", "JournalEntry"}, false, IMAGE::readAll,
        "SELECT JournalImage.* FROM JournalImage INNER JOIN JournalEntry ON JournalImage.journal_id = JournalEntry.id WHERE JournalEntry.date = ? ORDER BY JournalImage.display_order", journalId);
  }

  @Override
  public LiveData<List<EntryMarker>> observeItemsFor(String date, long bookId) {
    return observe(__db, new String[]{"JournalImage", "JournalEntry"}, false, IMAGE::readAll,
        "SELECT JournalImage.* FROM JournalImage INNER JOIN JournalEntry ON JournalImage.journal_id = JournalEntry.id WHERE JournalEntry.date = ? AND JournalEntry.book_id = ? ORDER BY JournalImage.display_order", date, bookId);
  }

  @Override
  public List<JournalTemplate> getInputs(Long journalId) {
    return query(__db, LINK::readAll, "SELECT * FROM JournalTemplate WHERE journal_id = ? ORDER BY template_display_order", journalId);
  }

  @Override
  public LiveData<JournalEntryGroup> observeMeta(String format, Long bookId) {
    // Runs in a transaction because readGroups issues follow-up queries for links, templates,
    // infos and images. The result is the first group, or null.
    return observe(__db, GROUP_TABLES, true, cursor -> {
      List<JournalEntryGroup> groups = readGroups(cursor);
      return groups.isEmpty() ? null : groups.get(0);
    }, "SELECT * FROM JournalEntry WHERE date = ? AND book_id = ? AND deleted IS NOT 1", format, bookId);
  }

  @Override
  public LiveData<List<JournalDateAndSaved>> getDatesSaved(Long bookId) {
    return observe(__db, new String[]{"JournalEntry"}, false, cursor -> {
      // Only the date of each entry is filled in.
      List<JournalDateAndSaved> dates = new ArrayList<>(cursor.getCount());
      while (cursor.moveToNext()) {
        JournalDateAndSaved date = new JournalDateAndSaved();
        date.date = DateUtils2.toDate(getString(cursor, "date"));
        dates.add(date);
      }
      return dates;
    }, "SELECT date FROM JournalEntry WHERE book_id = ? AND deleted IS NOT 1 ORDER BY date", bookId);
  }

  /**
   * The entries of the book from one date to another, both included.
   */
  @Override
  public LiveData<List<JournalEntryGroup>> observeEntriesBetween(Long bookId, String from, String to) {
    // from and to are bound as text and compared against the stored date text, so they must use
    // the format DateUtils2 stores.
    return observe(__db, GROUP_TABLES, true, this::readGroups,
        "SELECT * FROM JournalEntry WHERE book_id = ? AND date BETWEEN ? AND ? AND deleted IS NOT 1 ORDER BY date", bookId, from, to);
  }

  /**
   * The days of the book from one date to another, both included, each with the templates of its
   * entry.
   */
  @Override
  public LiveData<List<EntrySummary>> observeDaysBetween(Long bookId, String from, String to) {
    return observe(__db, new String[]{"JournalTemplate", "Template", "JournalEntry"}, true, cursor -> {
      List<EntrySummary> days = new ArrayList<>(cursor.getCount());
      HashMap<Object, List<Template>> templates = new HashMap<>();
      while (cursor.moveToNext()) {
        EntrySummary day = new EntrySummary();
        day.id = getLong(cursor, "id");
        day.date = getString(cursor, "date");
        day.emoji = getString(cursor, "emoji");
        day.marker = getInt(cursor, "marker");
        // The day's own templates list is the collection loadRelation fills. It is keyed by the
        // entry id as a Long, the type loadRelation reads an integer column as.
        templates.put(day.id, day.templates);
        days.add(day);
      }
      // The junction's journal_id is selected with each template so the row can be filed under its
      // entry. TEMPLATE.reader reads only the template's columns, and no infos are loaded here.
      loadRelation(__db, "SELECT `Template`.*, _junction.`journal_id` FROM `JournalTemplate` AS _junction INNER JOIN `Template` ON (_junction.`template_id` = `Template`.`id`) WHERE _junction.`journal_id` IN (",
          templates, "journal_id", TEMPLATE.reader);
      return days;
    }, "SELECT id, date, markers AS emoji, marker_id AS marker FROM JournalEntry WHERE book_id = ? AND date BETWEEN ? AND ? AND deleted IS NOT 1 ORDER BY date", bookId, from, to);
  }

  @Override
  public void updateItems(List<EntryMarker> items) {
    // Writes through the REPLACE adapter, so a row with the same key is replaced, all in one
    // transaction.
    __db.runInTransaction(() -> __insertionAdapterOfEntryMarker_1.insert(items));
  }

  @Override
  public void updateInputs(List<JournalTemplate> inputs) {
    // Same REPLACE write for template links.
    __db.runInTransaction(() -> __insertionAdapterOfJournalTemplate_1.insert(inputs));
  }

  @Override
  public long findEntryId(JournalEntry entry) {
    // This and the next four insert with IGNORE and return the new row id; an existing row with
    // the same key is kept as it is.
    return insertAndReturnId(__db, __insertionAdapterOfJournalEntry, entry);
  }

  @Override
  public long findItemId(EntryMarker item) {
    return insertAndReturnId(__db, __insertionAdapterOfEntryMarker, item);
  }

  @Override
  public long findInputId(JournalTemplate item) {
    return insertAndReturnId(__db, __insertionAdapterOfJournalTemplate, item);
  }

  @Override
  public long findTemplateId(Template item) {
    return insertAndReturnId(__db, __insertionAdapterOfTemplate, item);
  }

  @Override
  public long findMetaId(TemplateInfo meta) {
    return insertAndReturnId(__db, __insertionAdapterOfTemplateInfo, meta);
  }

  @Override
  public void updateMarkers(Long id, EntryMarker... items) {
    // The base method's writes run in one transaction. The three methods below wrap theirs the
    // same way.
    __db.runInTransaction(() -> super.updateMarkers(id, items));
  }

  @Override
  public void saveEntry(JournalEntry entry, boolean refreshTemplates, Template oldTemplate, TemplateInfo oldInfo, String tagCache) {
    __db.runInTransaction(() -> super.saveEntry(entry, refreshTemplates, oldTemplate, oldInfo, tagCache));
  }

  @Override
  public void deleteMarkers(Long id, List<EntryMarker> items) {
    __db.runInTransaction(() -> super.deleteMarkers(id, items));
  }

  @Override
  public void saveItemsFor(Long bookId, List<EntryMarker> items) {
    __db.runInTransaction(() -> super.saveItemsFor(bookId, items));
  }

  @Override
  public Pair<List<String>, List<Pair<String, String>>> moveEntry(Long fromBook, Long toBook, boolean copy, String fromDate, String toDate) {
    // The transaction hands back the base method's result.
    return __db.runInTransaction(() -> super.moveEntry(fromBook, toBook, copy, fromDate, toDate));
  }

  /**
   * Fills each entry's list with its images.
   */
  public void loadEntryMarkers(LongSparseArray<ArrayList<EntryMarker>> map) {
    // byKey gives a HashMap keyed by Long ids, the key type loadRelation produces for an integer
    // column. The lists are the sparse array's own, so they are filled in place.
    loadRelation(__db, "SELECT * FROM `JournalImage` WHERE `journal_id` IN (", byKey(map), "journal_id", IMAGE.reader);
  }

  /**
   * Fills each entry's list with its links to templates, each holding the template it names.
   */
  public void loadTemplateHolders(LongSparseArray<ArrayList<TemplateHolder>> map) {
    // Step one gathers each entry's links.
    HashMap<Object, List<JournalTemplate>> links = new HashMap<>();
    for (int i = 0; i < map.size(); i++) {
      links.put(map.keyAt(i), new ArrayList<>());
    }
    loadRelation(__db, "SELECT * FROM `JournalTemplate` WHERE `journal_id` IN (", links, "journal_id", LINK.reader);
    HashMap<Object, HashSet<TemplateWithInfo>> templates = new HashMap<>();
    for (List<JournalTemplate> entryLinks : links.values()) {
      for (JournalTemplate link : entryLinks) {
        // Step two makes one set per template id. Links to the same template share it, so each
        // template is read once.
        templates.put(link.templateId, new HashSet<>());
      }
    }
    loadTemplates(__db, templates);
    for (int i = 0; i < map.size(); i++) {
      for (JournalTemplate link : links.get(map.keyAt(i))) {
        TemplateHolder holder = new TemplateHolder();
        holder.entryTemplate = link;
        // Step three turns each link into a holder. Holders of the same template share one set.
        holder.templates = templates.get(link.templateId);
        map.valueAt(i).add(holder);
      }
    }
  }

  /**
   * Fills each template id's collection with that template and its infos.
   */
  public static void loadTemplates(RoomDatabase db, Map<Object, ? extends Collection<TemplateWithInfo>> map) {
    // Rows are gathered per id first, then withInfos loads the infos for all of them at once.
    HashMap<Object, List<Template>> rows = new HashMap<>();
    for (Object id : map.keySet()) {
      rows.put(id, new ArrayList<>());
    }
    loadRelation(db, "SELECT * FROM `Template` WHERE `id` IN (", rows, "id", TEMPLATE.reader);
    List<Template> templates = new ArrayList<>();
    for (List<Template> row : rows.values()) {
      templates.addAll(row);
    }
    for (TemplateWithInfo templateWithInfo : withInfos(db, templates)) {
      // The id read back equals the map key it was fetched by, so the lookup finds its collection.
      map.get(templateWithInfo.template.id).add(templateWithInfo);
    }
  }

  /**
   * The templates, each with the infos of its name. The infos are read before a template goes
   * anywhere, since its hash depends on them.
   */
  public static List<TemplateWithInfo> withInfos(RoomDatabase db, List<Template> templates) {
    HashMap<Object, HashSet<TemplateInfo>> infos = new HashMap<>();
    for (Template template : templates) {
      // Templates of the same name share one set of infos.
      infos.put(template.name, new HashSet<>());
    }
    loadRelation(db, "SELECT * FROM `TemplateInfo` WHERE `template_name` IN (", infos, "template_name", INFO.reader);
    List<TemplateWithInfo> result = new ArrayList<>(templates.size());
    for (Template template : templates) {
      TemplateWithInfo templateWithInfo = new TemplateWithInfo();
      templateWithInfo.template = template;
      templateWithInfo.templateInfos = infos.get(template.name);
      result.add(templateWithInfo);
    }
    return result;
  }

  /**
   * Reads the rows of JournalEntry as groups with their templates and images.
   */
  public List<JournalEntryGroup> readGroups(Cursor cursor) {
    // Entries are read first and their lists registered by id. The related rows are fetched after
    // the cursor is done, in batched lookups rather than one query per entry.
    List<JournalEntryGroup> groups = new ArrayList<>(cursor.getCount());
    LongSparseArray<ArrayList<TemplateHolder>> templates = new LongSparseArray<>();
    LongSparseArray<ArrayList<EntryMarker>> markers = new LongSparseArray<>();
    while (cursor.moveToNext()) {
      JournalEntryGroup group = new JournalEntryGroup();
      group.entry = ENTRY.reader.apply(cursor);
      group.templates = new ArrayList<TemplateHolder>();
      group.markers = new ArrayList<EntryMarker>();
      // The group's own lists go in the maps, so filling the maps fills the groups.
      templates.put(group.entry.id, group.templates);
      markers.put(group.entry.id, group.markers);
      groups.add(group);
    }
    loadTemplateHolders(templates);
    loadEntryMarkers(markers);
    return groups;
  }

  /**
   * Adds each row whose key column holds one of the map's keys to that key's collection. The keys
   * go in chunks that stay within SQLite's limit on bound values.
   */
  public static <T> void loadRelation(RoomDatabase db, String sqlPrefix, Map<Object, ? extends Collection<? super T>> map, String keyColumn, Function<Cursor, T> reader) {
    List<Object> keys = new ArrayList<>(map.keySet());
    // Example: 2500 keys with a limit of 999 make three queries, of 999, 999 and 502 placeholders.
    // An empty map runs no query.
    for (int from = 0; from < keys.size(); from += RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      List<Object> chunk = keys.subList(from, Math.min(keys.size(), from + RoomDatabase.MAX_BIND_PARAMETER_CNT));
      StringBuilder _stringBuilder = StringUtil.newStringBuilder();
      _stringBuilder.append(sqlPrefix);
      StringUtil.appendPlaceholders(_stringBuilder, chunk.size());
      _stringBuilder.append(")");
      query(db, cursor -> {
        int keyIndex = CursorUtil.getColumnIndexOrThrow(cursor, keyColumn);
        while (cursor.moveToNext()) {
          // Integer columns come back as Long and text as String, so map keys must have those
          // types to match. A row whose key is not in the map is skipped.
          Object key = cursor.getType(keyIndex) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(keyIndex) : cursor.getString(keyIndex);
          Collection<? super T> relation = map.get(key);
          if (relation != null) {
            relation.add(reader.apply(cursor));
          }
        }
        return null;
      }, _stringBuilder.toString(), chunk.toArray());
    }
  }

  public static <T> List<T> readAll(Cursor cursor, Function<Cursor, T> reader) {
    // Reads from the cursor's current position on. A fresh cursor starts before the first row, so
    // all rows are read.
    List<T> rows = new ArrayList<>(cursor.getCount());
    while (cursor.moveToNext()) {
      rows.add(reader.apply(cursor));
    }
    return rows;
  }

  /**
   * Copies the sparse array into a HashMap with boxed Long keys. The values are the same objects,
   * not copies.
   */
  public static <V> Map<Object, V> byKey(LongSparseArray<V> map) {
    HashMap<Object, V> byKey = new HashMap<>();
    for (int i = 0; i < map.size(); i++) {
      byKey.put(map.keyAt(i), map.valueAt(i));
    }
    return byKey;
  }

  /**
   * Binds values in order: null as NULL, a boolean as 1 or 0, a number as an integer and anything
   * else as its text.
   */
  public static void bind(SupportSQLiteProgram program, Object... args) {
    for (int i = 0; i < args.length; i++) {
      Object arg = args[i];
      if (arg == null) {
        // Positions start at 1, as SQLite's binding does.
        program.bindNull(i + 1);
      } else if (arg instanceof Boolean) {
        program.bindLong(i + 1, (Boolean) arg ? 1 : 0);
      } else if (arg instanceof Number) {
        // A number is bound as a long, so a fractional value loses its fraction.
        program.bindLong(i + 1, ((Number) arg).longValue());
      } else {
        program.bindString(i + 1, arg.toString());
      }
    }
  }

  public static RoomSQLiteQuery acquire(String sql, Object... args) {
    // The statement is sized for the number of args and bound at once; whoever receives it must
    // release it.
    RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, args.length);
    bind(_statement, args);
    return _statement;
  }

  public static <T> T query(RoomDatabase db, Function<Cursor, T> reader, String sql, Object... args) {
    // Room's check that the call is not made inside a suspending transaction.
    db.assertNotSuspendingTransaction();
    RoomSQLiteQuery _statement = acquire(sql, args);
    Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      return reader.apply(_cursor);
    } finally {
      // Cursor and statement are freed even when the reader throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the query again on the query executor after each write to one of the tables while the
   * result is observed; a query that reads relations runs in one transaction.
   */
  public static <T> LiveData<T> observe(RoomDatabase db, String[] tables, boolean inTransaction, Function<Cursor, T> reader, String sql, Object... args) {
    // The statement is acquired and bound once, and every rerun reuses the same arguments.
    final RoomSQLiteQuery _statement = acquire(sql, args);
    return db.getInvalidationTracker().createLiveData(tables, inTransaction, new Callable<T>() {
      @Override
      public T call() {
        // The cursor is closed after each run, while the statement stays for the next one.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return reader.apply(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is given back only when the callable is collected, since every rerun needs
        // it.
        _statement.release();
      }
    });
  }

  public static void execute(RoomDatabase db, String sql, Object... args) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = db.compileStatement(sql);
    bind(_stmt, args);
    // If the update throws, setTransactionSuccessful is skipped and the change rolls back. The
    // statement is closed either way once the transaction ends.
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      try {
        _stmt.close();
      } catch (IOException e) {
        // a compiled statement releases its handle without I/O
      }
    }
  }

  public static <T> long insertAndReturnId(RoomDatabase db, EntityInsertionAdapter<T> adapter, T value) {
    db.assertNotSuspendingTransaction();
    // The adapter returns the rowid of the inserted row.
    return db.runInTransaction(() -> adapter.insertAndReturnId(value));
  }

  public static <T> void update(RoomDatabase db, EntityDeletionOrUpdateAdapter<T> adapter, T value) {
    db.assertNotSuspendingTransaction();
    // handle runs the UPDATE for the one value.
    db.runInTransaction(() -> adapter.handle(value));
  }

  public static Long getLong(Cursor cursor, String column) {
    int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    // SQL NULL becomes null rather than 0, and a missing column throws.
    return cursor.isNull(index) ? null : cursor.getLong(index);
  }

  public static Integer getInt(Cursor cursor, String column) {
    int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getInt(index);
  }

  public static Boolean getBoolean(Cursor cursor, String column) {
    Integer value = getInt(cursor, column);
    // Any non-zero value is true, and NULL stays null.
    return value == null ? null : value != 0;
  }

  public static String getString(Cursor cursor, String column) {
    int index = CursorUtil.getColumnIndexOrThrow(cursor, column);
    return cursor.isNull(index) ? null : cursor.getString(index);
  }
}
