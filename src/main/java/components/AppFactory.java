package components;

import android.app.Application;

import app.journal.SettingsHolder;
import app.journal.SettingsHolderCopy;
import mirario.diary.journal.db.AppDatabase;

/**
 * Data module of the application's component: the diary database and the two repositories over
 * its DAOs.
 */
public final class AppFactory {
    public final Application application;

    public AppFactory(Application application) {
        this.application = application;
    }

    public AppDatabase database() {
        return AppDatabase.getInstance(application);
    }

    public SettingsHolder entryRepository(AppDatabase database) {
        return new SettingsHolder(database.templateDao());
    }

    public SettingsHolderCopy bookRepository(AppDatabase database) {
        return new SettingsHolderCopy(database.journalDao());
    }
}
