/*
 * A paged-source factory that differs from EntryDao only in the source it creates, sharing the
 * same bound statement and watched tables.
 */
package app.journal;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

/**
 * Makes the pages of JournalDao.getPagedSearchResults, through DayEntryCopyMapper.
 */
public final class EntryCopyDao extends EntryDao {
    public EntryCopyDao(JournalDao2 outer, RoomSQLiteQuery statement) {
        super(outer, statement);
    }

    @Override
    public DataSource<Integer, JournalEntryGroup> create() {
        return new DayEntryCopyMapper(this, outer.__db, statement, JournalDao2.GROUP_TABLES);
    }
}
