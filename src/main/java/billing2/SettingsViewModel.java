package billing2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import mirario.diary.journal.DiaryApplication;

import data.BookRepository;

/**
 * Both LiveData come from the purchase repository's DAO. The application must be a
 * DiaryApplication, or the cast throws.
 */
public final class SettingsViewModel extends AndroidViewModel {
    public BookRepository repository;
    public LiveData<Boolean> premiumStatus;
    public SingleEventLiveData<Boolean> errorState;


    public SettingsViewModel(Application application) {
        super(application);
        repository = ((DiaryApplication) application).getPurchaseRepository();
        premiumStatus = repository.dataSource.dao.getPremiumStatus();
        errorState = repository.dataSource.dao.getErrorState();
    }

}
