/*
 * Turns each page of query rows into JournalEntryGroup objects for Room's limit/offset paging.
 * convertRows reads the cursor twice. The first pass puts every distinct non-null id into two
 * sparse maps, each key holding an empty list, and hands both maps to the owner's outer loaders.
 * The second pass builds one entry per row and attaches the lists stored under that row's id. The
 * owner DAO is kept only so those loaders can be reached.
 */
package app.journal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import androidx.collection.LongSparseArray;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

import converters.DateUtils2;

public final class DayEntryCopyMapper extends LimitOffsetDataSource<JournalEntryGroup> {
    public final EntryCopyDao owner;

    /**
     * The true flag asks LimitOffsetDataSource to run its count and page queries in one
     * transaction. tableNames lists the tables whose changes invalidate this source.
     */
    public DayEntryCopyMapper(EntryCopyDao entryCopyDao, RoomDatabase database, RoomSQLiteQuery query, String... tableNames) {
        super(database, query, true, tableNames);
        this.owner = entryCopyDao;
    }

    @Override
    public List<JournalEntryGroup> convertRows(Cursor cursor) {
        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        int bookIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "book_id");
        int dateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "date");
        int userInputsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userInputs");
        int updatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updated");
        int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
        int markerIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "marker_id");
        int markersIndex = CursorUtil.getColumnIndexOrThrow(cursor, "markers");
        // Both maps use the row's id column as the key, so rows with the same id share one list
        // instance. For rows with ids 5, 5 and 8, each map holds two keys.
        LongSparseArray<ArrayList<TemplateHolder>> templatesById = new LongSparseArray<>();
        LongSparseArray<ArrayList<EntryMarker>> markersById = new LongSparseArray<>();
        while (cursor.moveToNext()) {
            if (!cursor.isNull(idIndex)) {
                long templateKey = cursor.getLong(idIndex);
                if (templatesById.get(templateKey, null) == null) {
                    templatesById.put(templateKey, new ArrayList<>());
                }
            }
            if (!cursor.isNull(idIndex)) {
                long markerKey = cursor.getLong(idIndex);
                if (markersById.get(markerKey, null) == null) {
                    markersById.put(markerKey, new ArrayList<>());
                }
            }
        }
        // Rewinds to before the first row so the second loop visits every row again. Without it,
        // moveToNext would return false at once.
        cursor.moveToPosition(-1);
        // The loaders get the same list objects that the second pass reads back, so anything they
        // add shows up in the groups.
        this.owner.outer.loadTemplateHolders(templatesById);
        this.owner.outer.loadEntryMarkers(markersById);
        ArrayList groups = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            // Only a row whose eight columns are all null gives a null entry. A group is still
            // added for it, with empty lists.
            JournalEntry journalEntry = (cursor.isNull(idIndex) && cursor.isNull(bookIdIndex) && cursor.isNull(dateIndex) && cursor.isNull(userInputsIndex) && cursor.isNull(updatedIndex) && cursor.isNull(deletedIndex) && cursor.isNull(markerIdIndex) && cursor.isNull(markersIndex)) ? null : new JournalEntry();
            if (journalEntry != null) {
                journalEntry.id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                journalEntry.bookId = cursor.isNull(bookIdIndex) ? null : Long.valueOf(cursor.getLong(bookIdIndex));
                journalEntry.date = DateUtils2.toDate(cursor.isNull(dateIndex) ? null : cursor.getString(dateIndex));
                journalEntry.userInputs = DateUtils2.toUserInputs(cursor.isNull(userInputsIndex) ? null : cursor.getString(userInputsIndex));
                journalEntry.updated = DateUtils2.toTime(cursor.isNull(updatedIndex) ? null : cursor.getString(updatedIndex));
                Integer deletedValue = cursor.isNull(deletedIndex) ? null : Integer.valueOf(cursor.getInt(deletedIndex));
                // Zero becomes false, any other integer becomes true, and null stays null, so a
                // stored 2 reads as true.
                journalEntry.deleted = deletedValue == null ? null : Boolean.valueOf(deletedValue.intValue() != 0);
                // order is read from the marker_id column.
                journalEntry.order = cursor.isNull(markerIdIndex) ? null : Integer.valueOf(cursor.getInt(markerIdIndex));
                journalEntry.setTags(DateUtils2.toTags(cursor.isNull(markersIndex) ? null : cursor.getString(markersIndex)));
            }
            // A null id, or an id with no map entry, falls back to a new empty list, so a group's
            // templates and markers are never null.
            ArrayList<TemplateHolder> templates = !cursor.isNull(idIndex) ? templatesById.get(cursor.getLong(idIndex), null) : null;
            if (templates == null) {
                templates = new ArrayList<>();
            }
            ArrayList<EntryMarker> markers = !cursor.isNull(idIndex) ? markersById.get(cursor.getLong(idIndex), null) : null;
            if (markers == null) {
                markers = new ArrayList<>();
            }
            JournalEntryGroup journalEntryGroup = new JournalEntryGroup();
            journalEntryGroup.entry = journalEntry;
            journalEntryGroup.templates = templates;
            journalEntryGroup.markers = markers;
            groups.add(journalEntryGroup);
        }
        return groups;
    }
}
