package components;

import android.app.Application;

import app.journal.SettingsHolder;
import app.journal.SettingsHolderCopy;
import app.journal.viewmodel.JournalViewModelFactory;

/**
 * View-model module of the application's component: the factory that hands the repositories to
 * the view models the screens ask for.
 */
public final class AppScheduler {
    public final Application application;

    public AppScheduler(Application application) {
        this.application = application;
    }

    public JournalViewModelFactory viewModelFactory(SettingsHolderCopy bookRepository, SettingsHolder entryRepository) {
        return new JournalViewModelFactory(bookRepository, entryRepository);
    }
}
