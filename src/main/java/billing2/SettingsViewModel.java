/*
 * Gives the settings screen the purchase repository and two LiveData streams read from its DAO:
 * the premium status and a one-shot error state. repository and bookRepository name the same
 * object, as do premiumStatus and purchaseStatus.
 */
package billing2;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import mirario.diary.journal.DiaryApplication;

import repository.BookRepository;

public final class SettingsViewModel extends AndroidViewModel {
    public BookRepository repository;
    public BookRepository bookRepository;
    public LiveData<Boolean> premiumStatus;
    public LiveData<Boolean> purchaseStatus;
    public SingleEventLiveData<Boolean> errorState;


    public SettingsViewModel(Application application) {
        super(application);
        repository = ((DiaryApplication) application).getPurchaseRepository();
        bookRepository = repository;
        premiumStatus = repository.dataSource.dao.getPremiumStatus();
        purchaseStatus = premiumStatus;
        errorState = repository.dataSource.dao.getErrorState();
    }

}
