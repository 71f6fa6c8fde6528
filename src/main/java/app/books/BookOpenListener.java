/*
 * Opens JournalScreenActivity for the clicked book, passing its id under "e_bid" and
 * BooksActivity's class name under "restorePreviousActivity".
 */
package app.books;

import android.content.Intent;
import android.view.View;

import mirario.diary.journal.activity.books.BooksActivity;
import mirario.diary.journal.activity.journal.JournalScreenActivity;

import app.journal.Book;

/** opens the book that was clicked in the adapter */
public final class BookOpenListener implements View.OnClickListener {

    public BookOpenListener(BookListAdapter adapter, Book book) {
        this.adapter = adapter;
        this.book = book;
    }

    public final BookListAdapter adapter;
    public final Book book;

    @Override
    public void onClick(View v) {
        Intent i = new Intent(adapter.activity, JournalScreenActivity.class);

        Long id = book.id;

        i.putExtra("e_bid", id);
        i.putExtra("restorePreviousActivity", BooksActivity.class.getName());

        adapter.activity.startActivity(i);

    }
}
