package app.journal;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import collections.LongMap;
import converters.DateUtils2;
import drive.api.Database;
import drive.api.QueryCallback;
import paging.CursorListQuery;

/**
 * Same row mapping as DayEntryMapper, but owned by EntryCopyDao. Templates and markers for all
 * rows are fetched in one batch first.
 */
public final class DayEntryCopyMapper extends CursorListQuery<JournalEntryGroup> {
    public final EntryCopyDao owner;

    public DayEntryCopyMapper(EntryCopyDao entryCopyDao, Database database, QueryCallback queryCallback, String... tableNames) {
        super(database, queryCallback, tableNames);
        this.owner = entryCopyDao;
    }

    @Override
    public List<JournalEntryGroup> readRows(Cursor cursor) {
        int idIndex = s1.b_2.b(cursor, "id");
        int bookIdIndex = s1.b_2.b(cursor, "book_id");
        int dateIndex = s1.b_2.b(cursor, "date");
        int userInputsIndex = s1.b_2.b(cursor, "userInputs");
        int updatedIndex = s1.b_2.b(cursor, "updated");
        int deletedIndex = s1.b_2.b(cursor, "deleted");
        int markerIdIndex = s1.b_2.b(cursor, "marker_id");
        int markersIndex = s1.b_2.b(cursor, "markers");
        // Both maps use the row's "id" value as key. Each key starts with an empty list, which the
        // two load calls fill.
        LongMap<ArrayList<TemplateHolder>> templatesById = new LongMap<>();
        LongMap<ArrayList<EntryMarker>> markersById = new LongMap<>();
        // This pass only gathers keys. A row whose id is null adds none, so its group gets empty
        // lists.
        while (cursor.moveToNext()) {
            if (!cursor.isNull(idIndex)) {
                long templateKey = cursor.getLong(idIndex);
                // A repeated id reuses the existing list, so each id is loaded once.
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
        // Rewinds the cursor so the second loop starts at the first row again. Without this it
        // would read nothing.
        cursor.moveToPosition(-1);
        this.owner.outer.loadTemplateHolders(templatesById);
        this.owner.outer.loadEntryMarkers(markersById);
        // Every row produces exactly one group, so the row count is the final size.
        ArrayList groups = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            // The entry is null only when all eight columns are null. Such a row still produces a
            // group with non-null lists.
            JournalEntry journalEntry = (cursor.isNull(idIndex) && cursor.isNull(bookIdIndex) && cursor.isNull(dateIndex) && cursor.isNull(userInputsIndex) && cursor.isNull(updatedIndex) && cursor.isNull(deletedIndex) && cursor.isNull(markerIdIndex) && cursor.isNull(markersIndex)) ? null : new JournalEntry();
            if (journalEntry != null) {
                journalEntry.id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                journalEntry.bookId = cursor.isNull(bookIdIndex) ? null : Long.valueOf(cursor.getLong(bookIdIndex));
                journalEntry.date = DateUtils2.toDate(cursor.isNull(dateIndex) ? null : cursor.getString(dateIndex));
                journalEntry.userInputs = DateUtils2.toUserInputs(cursor.isNull(userInputsIndex) ? null : cursor.getString(userInputsIndex));
                journalEntry.updated = DateUtils2.toTime(cursor.isNull(updatedIndex) ? null : cursor.getString(updatedIndex));
                Integer deletedValue = cursor.isNull(deletedIndex) ? null : Integer.valueOf(cursor.getInt(deletedIndex));
                // Non-zero means true. A null column leaves deleted null instead of false.
                journalEntry.deleted = deletedValue == null ? null : Boolean.valueOf(deletedValue.intValue() != 0);
                journalEntry.order = cursor.isNull(markerIdIndex) ? null : Integer.valueOf(cursor.getInt(markerIdIndex));
                journalEntry.setTags(com.bumptech.glide.g_2.f0(cursor.isNull(markersIndex) ? null : cursor.getString(markersIndex)));
            }
            // Rows without an id, or without a loaded list, get a new empty list, so neither field
            // is ever null.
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
