package app.books;

import android.content.DialogInterface;
import android.os.AsyncTask;

import app.journal.viewmodel.TouchEntryRunnable;

/**
 * Deletes the book at index once the user confirms: the book and its entries are flagged
 * deleted, so that sync passes the deletion on.
 */
public final class DeleteBookClickListener implements DialogInterface.OnClickListener {

    public DeleteBookClickListener(BooksFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    public final BooksFragment fragment;
    public final int index;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AsyncTask.execute(new TouchEntryRunnable(fragment.adapter.books.get(index).book, null));
    }
}
