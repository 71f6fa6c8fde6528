/*
 * Wraps the journal DAO; modified is one flag shared across all instances.
 */
package app.journal;

public final class SettingsHolder {
    public final JournalDao journalEntryDao;
    public static boolean modified;

    public SettingsHolder(JournalDao journalEntryDao) {
        this.journalEntryDao = journalEntryDao;
    }
}
