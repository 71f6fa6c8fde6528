package la;

import java.util.List;

import app.journal.BookRef;

/**
 * Told when the books have been put in a new order by dragging.
 */
public interface BookSelectionListener {

    void onBooksReordered(List<BookRef> books);
}
