package app.journal;

public final class SettingsHolder {
    public final Database database;
    /**
     * Static, so the flag is shared by every instance.
     */
    public static boolean enabled;

    public SettingsHolder(Database database) {
        this.database = database;
    }
}
