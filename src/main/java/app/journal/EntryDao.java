package app.journal;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;

/**
 * Makes the pages of JournalDao.getPagedItems: each new source runs the same query with limits,
 * through DayEntryMapper.
 */
public class EntryDao extends DataSource.Factory<Integer, JournalEntryGroup> {
    public final JournalDao2 outer;

    public final RoomSQLiteQuery statement;

    public EntryDao(JournalDao2 outer, RoomSQLiteQuery statement) {
        this.outer = outer;
        this.statement = statement;
    }

    @Override
    public DataSource<Integer, JournalEntryGroup> create() {
        return new DayEntryMapper(this, outer.__db, statement, JournalDao2.GROUP_TABLES);
    }
}
