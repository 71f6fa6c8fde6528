/*
 * Reloads every book row from the local database and hands their purchase tokens to an
 * ItemsSaveTask on the repository's database executor. QueryPurchasesTask starts it through
 * AsyncTask.execute, so the DAO read happens off the main thread. Nothing is saved when the query
 * returns null or no rows.
 */
package app.billing;

import mirario.diary.journal.newbilling.billing.BillingClientLifecycle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.BookEntity;
import repository.BookRepository;
import repository.DatabaseExecutor;
import database.ItemsSaveTask;

public final class RefreshPurchasesTask implements Runnable {

    public final BillingClientLifecycle lifecycle;

    public RefreshPurchasesTask(BillingClientLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public final void run() {
        ArrayList<String> productIds = new ArrayList<>();

        BookRepository bookRepository = BookRepository.instance;

        List<BookEntity> bookEntities = bookRepository.localDataSource.database.oneTimeStatusDao().getAll();

        if (bookEntities == null || bookEntities.isEmpty()) {
            return;
        }

        Arrays.toString(bookEntities.toArray());

        // Every book's purchase token is collected, including null ones, then saved on the database
        // executor's thread.
        for (BookEntity entity : bookEntities) {
            productIds.add(entity.purchaseToken);
        }

        if (!productIds.isEmpty()) {
            DatabaseExecutor databaseExecutor = bookRepository.databaseExecutor;
            // The save runs on the database executor's own thread, so this task ends without
            // waiting for it.
            databaseExecutor.executor.execute(new ItemsSaveTask(databaseExecutor, productIds));
        }
    }
}
