/*
 * Serves rows of the app database's tables to content resolvers under the authority
 * mirario.diary.journal.sync. Each method matches the URI to a code through uriMatcher, then a
 * switch maps that code to a table and to a raw SupportSQLiteDatabase call; a code with no case in
 * that switch throws UnsupportedOperationException. Collection URIs use the caller's selection,
 * and item URIs take their key from the last path segment. applyBatch runs a list of operations,
 * which call back into insert, update and delete, inside one transaction.
 */
package mirario.diary.journal.sync.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import mirario.diary.journal.db.AppDatabase;

import java.util.ArrayList;

public class DataProvider extends ContentProvider {

    /**
     * Match codes returned by uriMatcher; every switch below dispatches on them. The numbers only
     * have to be distinct.
     */
    private static final int JOURNAL_ENTRIES = 1;
    private static final int JOURNAL_ENTRIES_ID = 2;
    private static final int TEMPLATES = 3;
    private static final int TEMPLATES_ID = 4;
    private static final int JOURNAL_TEMPLATES = 5;
    private static final int JOURNAL_IMAGES = 6;
    private static final int TEMPLATES_INFO = 9;
    private static final int TEMPLATES_INFO_ID = 10;
    private static final int BOOK = 15;
    private static final int BOOK_ID = 16;

    /**
     * Set once in onCreate; each operation opens its connection from this helper.
     */
    public SupportSQLiteOpenHelper database;
    /**
     * The root is NO_MATCH, so any unregistered URI matches as -1 and reaches each switch's
     * default branch.
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // A "*" pattern matches any single segment, so "journalentries/42" gets
        // JOURNAL_ENTRIES_ID, while "journalentries/42/x" matches nothing.
        uriMatcher.addURI("mirario.diary.journal.sync", "journalentries", JOURNAL_ENTRIES);
        uriMatcher.addURI("mirario.diary.journal.sync", "journalentries/*", JOURNAL_ENTRIES_ID);
        uriMatcher.addURI("mirario.diary.journal.sync", "templates", TEMPLATES);
        uriMatcher.addURI("mirario.diary.journal.sync", "templates/*", TEMPLATES_ID);
        uriMatcher.addURI("mirario.diary.journal.sync","journaltemplatemap",JOURNAL_TEMPLATES);
        uriMatcher.addURI("mirario.diary.journal.sync","journalimages",JOURNAL_IMAGES);
        uriMatcher.addURI("mirario.diary.journal.sync","templateinfo",TEMPLATES_INFO);
        uriMatcher.addURI("mirario.diary.journal.sync","templateinfo/*",TEMPLATES_INFO_ID);
        uriMatcher.addURI("mirario.diary.journal.sync","book/*",BOOK_ID);
        uriMatcher.addURI("mirario.diary.journal.sync","book",BOOK);
    }

    @Override
    public boolean onCreate() {
        // Returning true tells Android that the provider loaded.
        database = AppDatabase.getInstance(getContext()).getOpenHelper();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // The builder only produces SQL text; selectionArgs are bound separately when db.query
        // runs.
        SupportSQLiteDatabase db = database.getReadableDatabase();
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int uriType = uriMatcher.match(uri);
        Cursor c;

        switch (uriType) {
            case JOURNAL_ENTRIES:
            case JOURNAL_ENTRIES_ID:
                builder.setTables("JournalEntry");
                // For an item URI, the last segment is appended as an escaped string literal, so
                // "journalentries/42" adds id = '42'. The builder combines this with the caller's
                // selection using AND.
                if (uriType == JOURNAL_ENTRIES_ID) {
                    builder.appendWhere("id = ");
                    builder.appendWhereEscapeString(uri.getLastPathSegment());
                }
                // The arguments are projection, selection, groupBy, having, sortOrder and limit,
                // so grouping and limits are never applied. The item WHERE is ANDed with the
                // caller's selection.
                c = db.query(builder.buildQuery(projection,selection,null,null,
                        sortOrder, null), selectionArgs);
                // Registers the cursor to be told when content at this URI is reported changed.
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            // TEMPLATES_ID, JOURNAL_TEMPLATES, TEMPLATES_INFO_ID and BOOK_ID have no case here and
            // fall to the default branch.
            case TEMPLATES:
                builder.setTables("Template");
                c = db.query(builder.buildQuery(projection,selection,null,null,
                        sortOrder, null), selectionArgs);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            case JOURNAL_IMAGES:
                builder.setTables("JournalImage");
                c = db.query(builder.buildQuery(projection,selection,null,null,
                        sortOrder, null), selectionArgs);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            case TEMPLATES_INFO:
                builder.setTables("TemplateInfo");
                c = db.query(builder.buildQuery(projection,selection,null,null,
                        sortOrder, null), selectionArgs);
                c.setNotificationUri(getContext().getContentResolver(), uri);
                return c;
            case BOOK:
                builder.setTables("Book");
                c = db.query(builder.buildQuery(projection,selection,null,null,
                        sortOrder, null), selectionArgs);
                c.setNotificationUri(getContext().getContentResolver(),uri);
                return c;
            default:
                throw new UnsupportedOperationException("query Unknown uri: " + uri);
        }

    }

    @Override
    public String getType(@NonNull Uri uri) {
        // Covers all ten registered codes. The dir types name collections and the item types name
        // single rows, so only an unmatched URI throws.
        int uriType = uriMatcher.match(uri);
        switch (uriType) {
            case JOURNAL_ENTRIES:
                return "vnd.android.cursor.dir/vnd.sync.journalentries";
            case JOURNAL_ENTRIES_ID:
                return "vnd.android.cursor.item/vnd.sync.journalentry";
            case TEMPLATES:
                return "vnd.android.cursor.dir/vnd.sync.templates";
            case TEMPLATES_ID:
                return "vnd.android.cursor.item/vnd.sync.template";
            case JOURNAL_TEMPLATES:
                return "vnd.android.cursor.dir/vnd.sync.journaltemplate";
            case JOURNAL_IMAGES:
                return "vnd.android.cursor.dir/vnd.sync.journalimage";
            case BOOK:
                return "vnd.android.cursor.dir/vnd.sync.books";
            case BOOK_ID:
                return "vnd.android.cursor.item/vnd.sync.book";
            case TEMPLATES_INFO:
                return "vnd.android.cursor.dir/vnd.sync.templateinfo";
            case TEMPLATES_INFO_ID:
                return "vnd.android.cursor.item/vnd.sync.templateinfoid";
            default:
                throw new UnsupportedOperationException("getType Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues contentValues) {
        SupportSQLiteDatabase db = database.getWritableDatabase();

        Uri retUri;
        long id;

        switch (uriMatcher.match(uri)) {
            case JOURNAL_ENTRIES:
                // CONFLICT_ABORT stops the statement on a constraint violation instead of
                // replacing the existing row.
                id = db.insert("JournalEntry", SQLiteDatabase.CONFLICT_ABORT, contentValues);
                retUri = Uri.parse(DataContract.JournalEntriesColumns.CONTENT_URI + "/" + id);
                break;
            case TEMPLATES:
                id = db.insert("Template",SQLiteDatabase.CONFLICT_ABORT,contentValues);
                retUri = Uri.parse(DataContract.TemplatesColumns.CONTENT_URI + "/" + id);
                break;
            case JOURNAL_TEMPLATES:
                id = db.insert("JournalTemplate",SQLiteDatabase.CONFLICT_ABORT,contentValues);
                retUri = Uri.parse(DataContract.JournalTemplateMapColumns.CONTENT_URI + "/" + id);
                break;
            case JOURNAL_IMAGES:
                id = db.insert("JournalImage",SQLiteDatabase.CONFLICT_ABORT,contentValues);
                retUri = Uri.parse(DataContract.JournalImagesColumns.CONTENT_URI + "/" + id);
                break;
            case TEMPLATES_INFO:
                id = db.insert("TemplateInfo",SQLiteDatabase.CONFLICT_ABORT,contentValues);
                retUri = Uri.parse(DataContract.TemplateInfoColumns.CONTENT_URI + "/" + id);
                break;
            case BOOK:
                id = db.insert("Book",SQLiteDatabase.CONFLICT_ABORT,contentValues);
                retUri = Uri.parse(DataContract.BookColumns.CONTENT_URI+ "/"+id);
                break;
            // Item URIs reject inserts; every other unlisted code, such as TEMPLATES_ID, reaches
            // the default branch.
            case JOURNAL_ENTRIES_ID:
                throw new UnsupportedOperationException("Insert not supported on URI: " + uri);
            default:
                throw new UnsupportedOperationException("insert Unknown uri: " + uri);
        }

        return retUri;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Only the template-map and image collections accept deletes. With a null selection, every
        // row of that table is deleted.
        SupportSQLiteDatabase db = database.getWritableDatabase();

        int delCount = 0;
        switch (uriMatcher.match(uri)) {
            case JOURNAL_TEMPLATES:
                delCount = db.delete("JournalTemplate", selection, selectionArgs);
                break;
            case JOURNAL_IMAGES:
                delCount = db.delete("JournalImage",selection,selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("delete Unknown uri: " + uri);
        }

        return delCount;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Item cases ignore the caller's selection and selectionArgs and build their own key
        // clause from the last path segment.
        SupportSQLiteDatabase db = database.getReadableDatabase();

        int updateCount = 0;

        switch (uriMatcher.match(uri)) {
            case TEMPLATES_INFO_ID:
                // TemplateInfo rows are keyed by template_name, so "templateinfo/abc" updates the
                // rows whose template_name is abc.
                updateCount = db.update("TemplateInfo",SQLiteDatabase.CONFLICT_REPLACE,contentValues,"template_name=?",
                        new String[]{uri.getLastPathSegment()});
                break;
            case JOURNAL_ENTRIES:
                // CONFLICT_REPLACE lets an update that breaks a uniqueness constraint replace the
                // conflicting row rather than fail.
                updateCount = db.update("JournalEntry",SQLiteDatabase.CONFLICT_REPLACE,contentValues,selection,selectionArgs);
                break;
            case JOURNAL_ENTRIES_ID:
                // Here the segment is bound as an argument to id=?, unlike query, which escapes it
                // into the WHERE text.
                updateCount = db.update("JournalEntry",SQLiteDatabase.CONFLICT_REPLACE,contentValues, "id=?",new String[]{uri.getLastPathSegment()});
                break;
            case BOOK_ID:
                updateCount = db.update("Book",SQLiteDatabase.CONFLICT_REPLACE,contentValues,"id=?",new String[]{uri.getLastPathSegment()});
                break;
            default:
                throw new UnsupportedOperationException("update Unknown uri: " + uri);
        }

        return updateCount;
    }

    @NonNull
    @Override
    public ContentProviderResult[] applyBatch(@NonNull ArrayList<ContentProviderOperation>
                                                      operations) throws OperationApplicationException {

        // The transaction starts before any operation runs, so every insert, update or delete
        // issued through super.applyBatch joins it.
        SupportSQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        // begin and end transaction to ensure that the outcome is all or nothing
        try {
            // super.applyBatch applies each operation in order by calling this provider's methods.
            // If one throws, the success mark below is skipped.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            // Commits if setTransactionSuccessful ran and rolls back otherwise, so the batch takes
            // effect completely or not at all.
            db.endTransaction();

        }
    }
}
