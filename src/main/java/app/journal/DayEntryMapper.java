/*
 * Maps paged query rows into JournalEntryGroup objects for an EntryDao, following the same
 * two-pass scheme as the copy mapper. The first cursor pass collects the distinct non-null ids as
 * keys to empty template and marker lists. The owner's outer loaders then receive those maps. The
 * second pass builds each row's entry and picks up the lists stored under its id. The cursor has
 * to be rewound between the passes.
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

public final class DayEntryMapper extends LimitOffsetDataSource<JournalEntryGroup> {
    public final EntryDao owner;

    public DayEntryMapper(EntryDao entryDao, RoomDatabase database, RoomSQLiteQuery query, String... tableNames) {
        // With true, LimitOffsetDataSource runs its count and load queries inside a transaction.
        // The tableNames are watched for changes that invalidate the data source.
        super(database, query, true, tableNames);
        this.owner = entryDao;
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
        // Both maps are keyed by the id column, so every row with the same id gets the very same
        // list object. Ids 3, 3 and 4 leave two keys in each map.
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
        // Moves back before the first row. Otherwise the second while loop would start past the
        // end and produce no groups.
        cursor.moveToPosition(-1);
        // The lists passed here are the ones looked up again below, so the loaders' additions
        // reach the returned groups.
        this.owner.outer.loadTemplateHolders(templatesById);
        this.owner.outer.loadEntryMarkers(markersById);
        ArrayList groups = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            // The entry is null only when all eight columns are null. Such a row still adds a
            // group, with empty template and marker lists.
            JournalEntry journalEntry = (cursor.isNull(idIndex) && cursor.isNull(bookIdIndex) && cursor.isNull(dateIndex) && cursor.isNull(userInputsIndex) && cursor.isNull(updatedIndex) && cursor.isNull(deletedIndex) && cursor.isNull(markerIdIndex) && cursor.isNull(markersIndex)) ? null : new JournalEntry();
            if (journalEntry != null) {
                journalEntry.id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                journalEntry.bookId = cursor.isNull(bookIdIndex) ? null : Long.valueOf(cursor.getLong(bookIdIndex));
                journalEntry.date = DateUtils2.toDate(cursor.isNull(dateIndex) ? null : cursor.getString(dateIndex));
                journalEntry.userInputs = DateUtils2.toUserInputs(cursor.isNull(userInputsIndex) ? null : cursor.getString(userInputsIndex));
                journalEntry.updated = DateUtils2.toTime(cursor.isNull(updatedIndex) ? null : cursor.getString(updatedIndex));
                Integer deletedValue = cursor.isNull(deletedIndex) ? null : Integer.valueOf(cursor.getInt(deletedIndex));
                // An integer 0 maps to false, any nonzero value to true, and a null column to
                // null.
                journalEntry.deleted = deletedValue == null ? null : Boolean.valueOf(deletedValue.intValue() != 0);
                // The entry's order comes from the marker_id column.
                journalEntry.order = cursor.isNull(markerIdIndex) ? null : Integer.valueOf(cursor.getInt(markerIdIndex));
                journalEntry.setTags(DateUtils2.toTags(cursor.isNull(markersIndex) ? null : cursor.getString(markersIndex)));
            }
            // When the id is null or absent from the map, a new empty list is used, so the group
            // never gets a null list.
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
