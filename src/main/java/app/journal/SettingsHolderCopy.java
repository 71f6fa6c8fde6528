/*
 * Wraps a JournalDao3; modified is static, so all instances share it.
 */
package app.journal;

public final class SettingsHolderCopy {
    public final JournalDao3 database;
    public static boolean modified;

    public SettingsHolderCopy(JournalDao3 journalDao3) {
        this.database = journalDao3;
    }
}
