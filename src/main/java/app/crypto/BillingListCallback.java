/*
 * Receives a list of books and, when the list has at least one book, hands it to an ItemsSaveTask
 * that is executed on the executor owned by the repository's DatabaseExecutor. The repository is
 * reached through the billing activity's purchase view model.
 */
package app.crypto;

import mirario.diary.journal.common.BillingActivity;
import repository.DatabaseExecutor;
import database.ItemsSaveTask;
import app.journal.Book;
import repository.BookRepository;

import java.util.List;

public final class BillingListCallback implements Callback<List<Book>> {

    public final BillingActivity activity;

    public BillingListCallback(BillingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(List<Book> response) {
        BookRepository repository = activity.purchaseViewModel.bookRepository;
        // An empty list is ignored, so no save task is created or queued.
        if (!response.isEmpty()) {
            DatabaseExecutor databaseExecutor = repository.databaseExecutor;
            databaseExecutor.executor.execute(new ItemsSaveTask(databaseExecutor, response));
        }
    }
}
