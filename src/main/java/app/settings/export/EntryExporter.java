package app.settings.export;

import android.app.Activity;

import app.journal.JournalEntryGroup;

import java.util.List;

/**
 * Turns the days of an export range into one result, returned when all are done.
 */
public interface EntryExporter<T> {

    /**
     * Builds the export of the given days. Runs off the UI thread and returns once every day is in.
     */
    T exportEntries(Activity activity, List<JournalEntryGroup> selectedDates);
}
