/*
 * Builds the two journal view models from two injected stores: JournalViewModel gets the
 * SettingsHolderCopy, and EntryPagingViewModel gets the SettingsHolder. Any other class throws
 * IllegalArgumentException. Both constructors write a static field, so each creation replaces the
 * handle that this package's tasks and runnables use.
 */
package app.journal.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.journal.SettingsHolder;
import app.journal.SettingsHolderCopy;
import viewmodel.ViewModelFactory;

/**
 * Generic ViewModel creator.
 */
public final class JournalViewModelFactory implements ViewModelFactory {
  // Fields
  public SettingsHolder database;
  public final SettingsHolderCopy repository;

  public JournalViewModelFactory(SettingsHolderCopy repository, SettingsHolder db) {
    this.repository = repository;
    database = db;
  }

  // Methods
  @Override
  public <T extends ViewModel> T create(Class<T> modelClass) {
    if (modelClass.isAssignableFrom(JournalViewModel.class)) {
      return (T) new JournalViewModel(repository);
    }
    if (modelClass.isAssignableFrom(EntryPagingViewModel.class)) {
      return (T) new EntryPagingViewModel(database);
    }
    throw new IllegalArgumentException("ViewModel Not Found");
  }
}
