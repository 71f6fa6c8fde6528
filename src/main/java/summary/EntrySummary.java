package summary;

import journaldates.JournalDateDetail;

/**
 * A day of a book as the date-range query reads it: the calendar's day detail with the entry's id.
 */
public final class EntrySummary extends JournalDateDetail {
    public Long id;
}
