package la;

import app.journal.Book;

/**
 * The screen that lists the books and edits them.
 */
public interface BookListScreen {

    /** asks for the name and colour of the book at index; a null book is a new one */
    void editBook(int index, Book book);
}
