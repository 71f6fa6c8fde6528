package app.settings.export;

import android.app.Activity;

import app.crypto.Callback;
import app.journal.JournalEntryGroup;

import java.util.List;

/**
 * Turns the days of an export range into pages, one day a page, and hands the finished document to
 * the callback after the last page.
 */
public interface PagedEntryExporter<T> {

    void exportPages(Activity activity, List<JournalEntryGroup> entriesInRange, Callback<T> callback);
}
