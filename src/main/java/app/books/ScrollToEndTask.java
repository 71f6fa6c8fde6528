/*
 * Scrolls the adapter's RecyclerView to the last book, logging any exception instead of letting it
 * escape run().
 */
package app.books;

import logging.Logger;

/** scrolls the RecyclerView to the last book */
public final class ScrollToEndTask implements Runnable {

    public ScrollToEndTask(BookListAdapter adapter) {
        this.adapter = adapter;
    }

    public final BookListAdapter adapter;

    @Override
    public void run() {
        try {
            // The last position is the count minus one, e.g. five books give position 4; an empty
            // list gives -1.
            adapter.recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        } catch(Exception ex) {
            Logger.logError(ex, "scrollToPosition book");
        }
    }
}
