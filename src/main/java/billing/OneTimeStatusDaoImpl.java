/*
 * Implements the status DAO on a Room database with SQL against the onetimestatus table. Writes go
 * through two reusable statement helpers, an insertion adapter that binds each BookEntity into an
 * INSERT OR REPLACE and a shared DELETE statement, and each write runs inside its own transaction.
 * Reads map every cursor row back to a BookEntity by column name. getAll does this once on the
 * calling thread, while observeAll returns LiveData that reruns the query whenever Room's
 * invalidation tracker reports the table changed.
 */
package billing;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import model.BookEntity;

public final class OneTimeStatusDaoImpl implements OneTimeStatusDao {
    public final RoomDatabase database;
    /**
     * Both helpers are created once per DAO so their statements can be reused across calls.
     */
    public final StatusInsertAdapter insertAdapter;
    public final StatusDeleteQuery deleteAdapter;

     public OneTimeStatusDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new StatusInsertAdapter(database);
        this.deleteAdapter = new StatusDeleteQuery(database);
    }

    @Override
    public final void insert(List<BookEntity> books) {
        // Room's guard that fails if this blocking call is made while a suspending transaction is
        // open.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // All rows go in one transaction: if any insert throws, setTransactionSuccessful is
            // skipped and endTransaction rolls every row back; an empty list commits nothing.
            this.insertAdapter.insert(books);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public final LiveData<List<BookEntity>> observeAll() {
        // The query object is acquired once and reused for every rerun of the LiveData's callable,
        // so it is released only when that callable is finalized.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM onetimestatus", 0);
        // createLiveData watches the onetimestatus table; false means call() is not wrapped in a
        // transaction, and each change to the table reruns call() and posts the new list.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"onetimestatus"}, false, new Callable<List<BookEntity>>() {
            @Override
            public List<BookEntity> call() {
                Cursor cursor = DBUtil.query(OneTimeStatusDaoImpl.this.database, query, false);
                try {
                    // Columns are looked up by name, so the mapping does not depend on column
                    // order; getColumnIndexOrThrow throws if a column is missing.
                    int indexOf = CursorUtil.getColumnIndexOrThrow(cursor, "primaryKey");
                    int indexOf2 = CursorUtil.getColumnIndexOrThrow(cursor, "statusJson");
                    int indexOf3 = CursorUtil.getColumnIndexOrThrow(cursor, "alreadyOwned");
                    int indexOf4 = CursorUtil.getColumnIndexOrThrow(cursor, "isLocalPurchase");
                    int indexOf5 = CursorUtil.getColumnIndexOrThrow(cursor, "sku");
                    int indexOf6 = CursorUtil.getColumnIndexOrThrow(cursor, "purchaseToken");
                    // The list is presized to the row count; an empty table yields an empty list,
                    // not null.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        BookEntity book = new BookEntity();
                        book.primaryKey = cursor.getInt(indexOf);
                        // Text columns that may hold NULL are checked first and mapped to a null
                        // field.
                        if (cursor.isNull(indexOf2)) {
                            book.statusJson = null;
                        } else {
                            book.statusJson = cursor.getString(indexOf2);
                        }
                        // Booleans are stored as integers and any nonzero value reads as true, so
                        // 1 gives true and 0 gives false.
                        book.alreadyOwned = cursor.getInt(indexOf3) != 0;
                        book.isLocalPurchase = cursor.getInt(indexOf4) != 0;
                        if (cursor.isNull(indexOf5)) {
                            book.sku = null;
                        } else {
                            book.sku = cursor.getString(indexOf5);
                        }
                        if (cursor.isNull(indexOf6)) {
                            book.purchaseToken = null;
                        } else {
                            book.purchaseToken = cursor.getString(indexOf6);
                        }
                        arrayList.add(book);
                    }
                    return arrayList;
                } finally {
                    // Closing in finally frees the cursor even if a column lookup or read throws.
                    cursor.close();
                }
            }

            @Override
            public void finalize() {
                query.release();
            }
        });
    }

    @Override
    public final void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The compiled DELETE is borrowed from the shared statement and handed back in finally,
        // after the transaction ends, so the next call can reuse it.
        SupportSQLiteStatement statement = this.deleteAdapter.acquire();
        this.database.beginTransaction();
        try {
            statement.execute();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAdapter.release(statement);
        }
    }

    @Override
    public final List<BookEntity> getAll() {
        // Unlike observeAll, this query is used only once, so it is released together with the
        // cursor in the finally block.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM onetimestatus", 0);
        this.database.assertNotSuspendingTransaction();
        // Runs on the calling thread and blocks until every row has been read.
        Cursor query2 = DBUtil.query(this.database, query, false);
        try {
            int indexOf = CursorUtil.getColumnIndexOrThrow(query2, "primaryKey");
            int indexOf2 = CursorUtil.getColumnIndexOrThrow(query2, "statusJson");
            int indexOf3 = CursorUtil.getColumnIndexOrThrow(query2, "alreadyOwned");
            int indexOf4 = CursorUtil.getColumnIndexOrThrow(query2, "isLocalPurchase");
            int indexOf5 = CursorUtil.getColumnIndexOrThrow(query2, "sku");
            int indexOf6 = CursorUtil.getColumnIndexOrThrow(query2, "purchaseToken");
            ArrayList arrayList = new ArrayList(query2.getCount());
            while (query2.moveToNext()) {
                BookEntity book = new BookEntity();
                book.primaryKey = query2.getInt(indexOf);
                if (query2.isNull(indexOf2)) {
                    book.statusJson = null;
                } else {
                    book.statusJson = query2.getString(indexOf2);
                }
                book.alreadyOwned = query2.getInt(indexOf3) != 0;
                book.isLocalPurchase = query2.getInt(indexOf4) != 0;
                if (query2.isNull(indexOf5)) {
                    book.sku = null;
                } else {
                    book.sku = query2.getString(indexOf5);
                }
                if (query2.isNull(indexOf6)) {
                    book.purchaseToken = null;
                } else {
                    book.purchaseToken = query2.getString(indexOf6);
                }
                arrayList.add(book);
            }
            return arrayList;
        } finally {
            query2.close();
            query.release();
        }
    }

    /**
     * Shared statement that clears every row of onetimestatus; SharedSQLiteStatement hands the
     * same compiled statement to successive callers.
     */
    public static final class StatusDeleteQuery extends SharedSQLiteStatement {
        public StatusDeleteQuery(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            return "DELETE FROM onetimestatus";
        }
    }

    /**
     * The adapter prepares the INSERT once and calls bind for each entity in the list passed to
     * insert.
     */
    public static final class StatusInsertAdapter extends EntityInsertionAdapter {

        public StatusInsertAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        public final String createQuery() {
            // nullif(?, 0) stores a NULL key instead of 0 for an entity whose primaryKey is 0, and
            // OR REPLACE overwrites any existing row that has the same key.
            return "INSERT OR REPLACE INTO `onetimestatus` (`primaryKey`,`statusJson`,`alreadyOwned`,`isLocalPurchase`,`sku`,`purchaseToken`) VALUES (nullif(?, 0),?,?,?,?,?)";
        }

        @Override
        public final void bind(SupportSQLiteStatement preparedStatement, Object book) {

            BookEntity bookEntity = (BookEntity) book;
            // Parameter indexes follow the column order in createQuery: 1 primaryKey, 2
            // statusJson, 3 alreadyOwned, 4 isLocalPurchase, 5 sku, 6 purchaseToken.
            preparedStatement.bindLong(1, (long) bookEntity.primaryKey);
            String statusJson = bookEntity.statusJson;
            // Null strings are bound with bindNull so the column stores SQL NULL, matching the
            // isNull checks on read.
            if (statusJson == null) {
                preparedStatement.bindNull(2);
            } else {
                preparedStatement.bindString(2, statusJson);
            }
            // Booleans are written as 1 or 0, which the nonzero test on read turns back into true
            // or false.
            preparedStatement.bindLong(3, bookEntity.alreadyOwned ? 1 : 0);
            preparedStatement.bindLong(4, bookEntity.isLocalPurchase ? 1 : 0);
            String sku = bookEntity.sku;
            if (sku == null) {
                preparedStatement.bindNull(5);
            } else {
                preparedStatement.bindString(5, sku);
            }
            String purchaseToken = bookEntity.purchaseToken;
            if (purchaseToken == null) {
                preparedStatement.bindNull(6);
            } else {
                preparedStatement.bindString(6, purchaseToken);
            }
        }
    }
}
