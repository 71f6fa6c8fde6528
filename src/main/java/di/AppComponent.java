package di;

import com.google.common.base.Supplier;

import app.journal.viewmodel.JournalViewModelFactory;

/**
 * What the application hands to its screens: the view-model factory, made once on first use and
 * shared. The screens know it under three names; all three give the same factory.
 */
public abstract class AppComponent {
    public Supplier<JournalViewModelFactory> viewModelFactoryProvider;
    public Supplier<JournalViewModelFactory> journalViewModelFactoryProvider;
    public Supplier<JournalViewModelFactory> journalViewModelFactory;
}
