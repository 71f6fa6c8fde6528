/*
 * Carries out the book, template and template-link queries of JournalDao3 on one Room database,
 * using the Table descriptors and the static query, execute, observe, insert and update helpers of
 * JournalDao2. Each single-statement write runs through a helper that opens its own transaction.
 * The multi-step saves of the base class are wrapped so that all their writes commit together.
 * Reads that return LiveData run again whenever a write touches one of the tables they name.
 */
package app.journal;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;

import java.util.List;

import static app.journal.JournalDao2.BOOK;
import static app.journal.JournalDao2.ENTRY;
import static app.journal.JournalDao2.INFO;
import static app.journal.JournalDao2.LINK;
import static app.journal.JournalDao2.TEMPLATE;
import static app.journal.JournalDao2.execute;
import static app.journal.JournalDao2.getLong;
import static app.journal.JournalDao2.insertAndReturnId;
import static app.journal.JournalDao2.observe;
import static app.journal.JournalDao2.query;
import static app.journal.JournalDao2.readAll;
import static app.journal.JournalDao2.update;
import static app.journal.JournalDao2.withInfos;

/**
 * The database's implementation of JournalDao3, made by AppDatabase_Impl, on the tables that
 * JournalDao2 describes. Books are never removed one by one: a deleted book keeps its row with its
 * flag set, so that sync can pass the deletion on.
 */
public final class BookTemplateDao extends JournalDao3 {
  public final RoomDatabase __db;

  private final EntityInsertionAdapter<JournalEntry> __insertionAdapterOfJournalEntry;

  private final EntityInsertionAdapter<JournalTemplate> __insertionAdapterOfJournalTemplate;

  private final EntityInsertionAdapter<Book> __insertionAdapterOfBook;

  private final EntityInsertionAdapter<TemplateInfo> __insertionAdapterOfTemplateInfo;

  private final EntityInsertionAdapter<Template> __insertionAdapterOfTemplate;

  private final EntityDeletionOrUpdateAdapter<JournalEntry> __updateAdapterOfJournalEntry;

  private final EntityDeletionOrUpdateAdapter<Book> __updateAdapterOfBook;

  public BookTemplateDao(RoomDatabase __db) {
    this.__db = __db;
    // Entries and books are inserted with IGNORE, so an insert whose id already exists leaves the
    // old row. Template links use REPLACE, so saveEntryTemplates overwrites a link with the same
    // entry, template and position.
    this.__insertionAdapterOfJournalEntry = ENTRY.insert(__db, "IGNORE");
    this.__insertionAdapterOfJournalTemplate = LINK.insert(__db, "REPLACE");
    this.__insertionAdapterOfBook = BOOK.insert(__db, "IGNORE");
    this.__insertionAdapterOfTemplateInfo = INFO.insert(__db, "IGNORE");
    this.__insertionAdapterOfTemplate = TEMPLATE.insert(__db, "IGNORE");
    // The update adapters write every column of the row whose id matches the entity's id.
    this.__updateAdapterOfJournalEntry = ENTRY.update(__db);
    this.__updateAdapterOfBook = BOOK.update(__db);
  }

  @Override
  public void deleteTemplateInfos() {
    // Each delete method here clears its whole table with no condition, through execute. A caller
    // that clears several tables makes separate calls and so decides their order.
    execute(__db, "DELETE FROM TemplateInfo");
  }

  @Override
  public void deleteJournalEntries() {
    execute(__db, "DELETE FROM JournalEntry");
  }

  @Override
  public void deleteBooks() {
    execute(__db, "DELETE FROM Book");
  }

  @Override
  public void deleteTemplates() {
    execute(__db, "DELETE FROM Template");
  }

  @Override
  public void deleteImages() {
    execute(__db, "DELETE FROM JournalImage");
  }

  @Override
  public void deleteTemplateLinks() {
    execute(__db, "DELETE FROM JournalTemplate");
  }

  /**
   * Moves everything in the write-ahead log into the database file, so that the file alone holds
   * all data.
   */
  @Override
  public void checkpoint() {
    query(__db, cursor -> cursor.moveToFirst(), "PRAGMA wal_checkpoint(FULL)");
  }

  @Override
  public void deleteEntryTemplates(Long entryId) {
    // Removes every template link of one entry, whatever its template or position.
    execute(__db, "DELETE FROM JournalTemplate WHERE journal_id = ?", entryId);
  }

  /**
   * Writes the book as it is; updateBook has flagged it deleted.
   */
  @Override
  public void deleteSection(Book book) {
    update(__db, __updateAdapterOfBook, book);
  }

  @Override
  public Book findBookByName(String name) {
    // There is no deleted filter, so a book flagged deleted is found too. With several books of
    // that name the first row returned wins, and no match gives null.
    return query(__db, BOOK::readFirst, "SELECT * FROM Book WHERE name = ?", name);
  }

  @Override
  public List<JournalTemplate> getEntryTemplates(Long entryId) {
    // Links come back in the order of their card position.
    return query(__db, LINK::readAll, "SELECT * FROM JournalTemplate WHERE journal_id = ? ORDER BY template_display_order", entryId);
  }

  @Override
  public void insertEntry(JournalEntry journalEntry) {
    // Runs the update adapter. An existing row with the entry's id is rewritten; with no such row,
    // no row is added.
    update(__db, __updateAdapterOfJournalEntry, journalEntry);
  }

  @Override
  public long insertEntryRow(JournalEntry journalEntry) {
    // Inserts with IGNORE and returns the new row id. Rewriting an entry that already has a row
    // goes through insertEntry instead.
    return insertAndReturnId(__db, __insertionAdapterOfJournalEntry, journalEntry);
  }

  @Override
  public void deleteJournalTemplates(JournalTemplate... journalTemplateArr) {
    // A link is found by its whole key: the entry, the template and the card's position.
    for (JournalTemplate link : journalTemplateArr) {
      // Each link is its own statement and transaction, so a failure partway leaves the earlier
      // links deleted. An empty array runs nothing.
      execute(__db, "DELETE FROM JournalTemplate WHERE journal_id = ? AND template_id = ? AND template_display_order = ?",
          link.journalId, link.templateId, link.displayOrder);
    }
  }

  @Override
  public long insertSection(Book book) {
    // Returns the new book's row id. A clash with an existing id keeps the old row.
    return insertAndReturnId(__db, __insertionAdapterOfBook, book);
  }

  @Override
  public void insertSectionRow(Book book) {
    // Rewrites the book row with the same id; no row is added when there is none.
    update(__db, __updateAdapterOfBook, book);
  }

  @Override
  public void insertSections(Book... bookArr) {
    // All books are inserted in one transaction. A book whose id already exists is skipped, not
    // overwritten.
    __db.runInTransaction(() -> __insertionAdapterOfBook.insert(bookArr));
  }

  @Override
  public void insertTemplateInfos(TemplateInfo... templateInfoArr) {
    __db.runInTransaction(() -> __insertionAdapterOfTemplateInfo.insert(templateInfoArr));
  }

  @Override
  public void insertTemplates(Template... templateArr) {
    __db.runInTransaction(() -> __insertionAdapterOfTemplate.insert(templateArr));
  }

  /**
   * The template with the id, with its infos.
   */
  @Override
  public LiveData<TemplateWithInfo> observeTemplate(Long id) {
    // Runs in a transaction because withInfos reads TemplateInfo with a second query. TemplateInfo
    // is watched too, so a changed info reloads the result.
    return observe(__db, new String[]{"Template", "TemplateInfo"}, true, cursor -> {
      List<TemplateWithInfo> templates = withInfos(__db, TEMPLATE.readAll(cursor));
      // No template with the id gives null.
      return templates.isEmpty() ? null : templates.get(0);
    }, "SELECT * FROM Template WHERE id = ?", id);
  }

  @Override
  public LiveData<List<Book>> getAllBooks() {
    // The condition deleted = 0 lists only books whose flag is 0. A NULL flag does not compare
    // equal to 0, so such a book is left out too. Rows ascend by the order column.
    return observe(__db, new String[]{"Book"}, false, BOOK::readAll, "SELECT * FROM Book WHERE deleted = 0 ORDER BY `order`");
  }

  /**
   * The books that are not deleted, each with the number of its entries that are not.
   */
  @Override
  public LiveData<List<BookRef>> observeTemplateInfos() {
    // JournalEntry is watched as well, so adding or flagging an entry updates the counts even
    // without a write to Book.
    return observe(__db, new String[]{"Book", "JournalEntry"}, false, cursor -> readAll(cursor, row -> {
      BookRef bookRef = new BookRef();
      // The count subquery arrives as the entries column. BOOK.reader reads the book's own columns
      // by name and ignores it.
      bookRef.book = BOOK.reader.apply(row);
      // The entry count goes in the ref's id field. Example: a book with three entries, one
      // flagged 1, gets 2; an entry whose flag is NULL still counts, since NULL IS NOT 1 holds.
      bookRef.id = getLong(row, "entries");
      return bookRef;
    }), "SELECT Book.*, (SELECT COUNT(*) FROM JournalEntry WHERE JournalEntry.book_id = Book.id AND JournalEntry.deleted IS NOT 1) AS entries FROM Book WHERE Book.deleted = 0 ORDER BY Book.`order`");
  }

  @Override
  public LiveData<List<Template>> getAllTemplates() {
    // Returns every template, hidden ones included, with no ORDER BY.
    return observe(__db, new String[]{"Template"}, false, TEMPLATE::readAll, "SELECT * FROM Template");
  }

  @Override
  public void saveEntryTemplates(List<JournalTemplate> list) {
    // REPLACE lets a link with the same entry, template and position overwrite the old one. All
    // links go in one transaction.
    __db.runInTransaction(() -> __insertionAdapterOfJournalTemplate.insert(list));
  }

  /**
   * Flags the book's entries deleted, stamped with the given time.
   */
  @Override
  public void deleteBookEntries(Long bookId, String updated) {
    // Every entry of the book is flagged, including entries flagged before, and all of them get
    // the new time.
    execute(__db, "UPDATE JournalEntry SET deleted = 1, updated = ? WHERE book_id = ?", updated, bookId);
  }

  @Override
  public void saveBook(Book section) {
    // The transaction makes all writes of the base class's saveBook commit together or not at all.
    __db.runInTransaction(() -> super.saveBook(section));
  }

  @Override
  public void saveEntryItems(JournalEntry entry, JournalTemplate... entryTemplates) {
    // Same wrapping for the base class's saveEntryItems.
    __db.runInTransaction(() -> super.saveEntryItems(entry, entryTemplates));
  }

  @Override
  public void insertDefaults(Template[] templates, TemplateInfo[] templateInfos, Book[] sections) {
    // The defaults are inserted by the base method inside one transaction, so a failure leaves
    // none of them.
    __db.runInTransaction(() -> super.insertDefaults(templates, templateInfos, sections));
  }

  @Override
  public void updateBook(Book section) {
    // Same wrapping for the base class's updateBook.
    __db.runInTransaction(() -> super.updateBook(section));
  }
}
