/*
 * Builds a chain of lazy suppliers: the database supplier feeds both repository suppliers, and
 * those two feed the view-model factory supplier. Asking for the factory therefore opens the
 * database once and creates each repository once, however often it is asked for. The one factory
 * supplier is stored under three field names, so all of them hand out the same factory.
 */
package components;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import app.journal.SettingsHolder;
import app.journal.SettingsHolderCopy;
import app.journal.viewmodel.JournalViewModelFactory;
import di.AppComponent;
import mirario.diary.journal.db.AppDatabase;

/**
 * The application's component: it joins the data module and the view-model module. Each object
 * is created once, when first asked for, so the database is not opened before a screen needs it.
 */
public final class AppComponents extends AppComponent {
    public final Supplier<AppDatabase> databaseProvider;
    public final Supplier<SettingsHolder> entryRepositoryProvider;
    public final Supplier<SettingsHolderCopy> bookRepositoryProvider;

    public AppComponents(final AppFactory dataModule, final AppScheduler viewModelModule) {
        databaseProvider = Suppliers.memoize(new Supplier<AppDatabase>() {
            @Override
            public AppDatabase get() {
                return dataModule.database();
            }
        });
        // Both repositories call databaseProvider.get() rather than dataModule.database(), so they
        // share the single database the memoized supplier keeps.
        entryRepositoryProvider = Suppliers.memoize(new Supplier<SettingsHolder>() {
            @Override
            public SettingsHolder get() {
                return dataModule.entryRepository(databaseProvider.get());
            }
        });
        bookRepositoryProvider = Suppliers.memoize(new Supplier<SettingsHolderCopy>() {
            @Override
            public SettingsHolderCopy get() {
                return dataModule.bookRepository(databaseProvider.get());
            }
        });
        viewModelFactoryProvider = Suppliers.memoize(new Supplier<JournalViewModelFactory>() {
            @Override
            public JournalViewModelFactory get() {
                return viewModelModule.viewModelFactory(bookRepositoryProvider.get(), entryRepositoryProvider.get());
            }
        });
        // The same supplier object is assigned, not a second memoize, so each field yields the
        // identical factory.
        journalViewModelFactoryProvider = viewModelFactoryProvider;
        journalViewModelFactory = viewModelFactoryProvider;
    }
}
