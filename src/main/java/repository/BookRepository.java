package repository;

import androidx.lifecycle.MediatorLiveData;

import java.util.List;

import localdata.LocalDataSource;

import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

import model.BookEntity;

/**
 * The purchase repository: the stored purchase statuses, and the executor that registers new
 * ones.
 */
public final class BookRepository {

    public static volatile BookRepository instance;

    public final LocalDataSource localDataSource;

    public final DatabaseExecutor databaseExecutor;

    /**
     * The same executor, under the name SettingsViewModel reads the purchase states through.
     */
    public final DatabaseExecutor dataSource;

    /**
     * The rows of onetimestatus. While it is observed, every new status list of the one-time
     * purchase repository is written to the table, and the table's rows come back here.
     */
    public final MediatorLiveData<List<BookEntity>> connectionState = new MediatorLiveData<>();

    /**
     * The billing lifecycle is not kept: statuses reach this repository through the executor's
     * purchase repository.
     */
    public BookRepository(LocalDataSource localDataSource, DatabaseExecutor databaseExecutor, BillingClientLifecycle billingLifecycle) {
        this.localDataSource = localDataSource;
        this.databaseExecutor = databaseExecutor;
        this.dataSource = databaseExecutor;
        connectionState.addSource(localDataSource.bookEntities, connectionState::setValue);
        connectionState.addSource(databaseExecutor.dao.statuses, localDataSource::setItems);
    }
}
