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
 * Maps each cursor row to one JournalEntryGroup. Templates and markers for all rows are loaded in
 * one batch before any group is built.
 */
public final class DayEntryMapper extends CursorListQuery<JournalEntryGroup> {
    public final EntryDao owner;

    public DayEntryMapper(EntryDao entryDao, Database database, QueryCallback queryCallback, String... tableNames) {
        super(database, queryCallback, tableNames);
        this.owner = entryDao;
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
        // Both maps are keyed by the row's "id" value. Each key starts with an empty list, which
        // the two load calls below fill.
        LongMap<ArrayList<TemplateHolder>> templatesById = new LongMap<>();
        LongMap<ArrayList<EntryMarker>> markersById = new LongMap<>();
        // This first pass only collects keys. A row with a null id adds no key, so its group ends
        // up with empty lists.
        while (cursor.moveToNext()) {
            if (!cursor.isNull(idIndex)) {
                long templateKey = cursor.getLong(idIndex);
                // Repeated ids share one list, so each id is loaded once however many rows carry
                // it.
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
        // Rewinds to before the first row. Without it the second loop would start past the end and
        // return no groups.
        cursor.moveToPosition(-1);
        this.owner.outer.loadTemplateHolders(templatesById);
        this.owner.outer.loadEntryMarkers(markersById);
        // Every row yields exactly one group, so the list is sized to the row count.
        ArrayList groups = new ArrayList(cursor.getCount());
        while (cursor.moveToNext()) {
            // An entry is built only if at least one column is non-null. An all-null row still
            // yields a group, with a null entry but non-null lists.
            JournalEntry journalEntry = (cursor.isNull(idIndex) && cursor.isNull(bookIdIndex) && cursor.isNull(dateIndex) && cursor.isNull(userInputsIndex) && cursor.isNull(updatedIndex) && cursor.isNull(deletedIndex) && cursor.isNull(markerIdIndex) && cursor.isNull(markersIndex)) ? null : new JournalEntry();
            if (journalEntry != null) {
                journalEntry.id = cursor.isNull(idIndex) ? null : Long.valueOf(cursor.getLong(idIndex));
                journalEntry.bookId = cursor.isNull(bookIdIndex) ? null : Long.valueOf(cursor.getLong(bookIdIndex));
                journalEntry.date = DateUtils2.toDate(cursor.isNull(dateIndex) ? null : cursor.getString(dateIndex));
                journalEntry.userInputs = DateUtils2.toUserInputs(cursor.isNull(userInputsIndex) ? null : cursor.getString(userInputsIndex));
                journalEntry.updated = DateUtils2.toTime(cursor.isNull(updatedIndex) ? null : cursor.getString(updatedIndex));
                Integer deletedValue = cursor.isNull(deletedIndex) ? null : Integer.valueOf(cursor.getInt(deletedIndex));
                // Any non-zero stored value reads as true. A null column stays null rather than
                // becoming false.
                journalEntry.deleted = deletedValue == null ? null : Boolean.valueOf(deletedValue.intValue() != 0);
                journalEntry.order = cursor.isNull(markerIdIndex) ? null : Integer.valueOf(cursor.getInt(markerIdIndex));
                journalEntry.setTags(com.bumptech.glide.g_2.f0(cursor.isNull(markersIndex) ? null : cursor.getString(markersIndex)));
            }
            // A null id or a missing map entry falls back to a fresh empty list, so templates and
            // markers are never null.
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
