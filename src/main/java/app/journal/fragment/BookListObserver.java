/*
 * Reacts to each new book list by rebuilding the journal screen's book picker and settling which
 * book is selected. Null or empty lists are ignored, so the screen keeps its previous state. A
 * non-empty list is stored on the activity and in the static FontManager.cachedItems cache, and
 * then the spinner is rebuilt. The selection is picked in priority order: the static
 * selectedBookId if set, else the id saved under "last_book" if it still exists, else the first
 * book. The entries are reloaded only after that choice.
 */
package app.journal.fragment;

import android.content.SharedPreferences;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import app.crypto.AppUtils;
import app.crypto.FontManager;
import app.journal.Book;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.common.BillingActivity;
import logging.Logger;

import java.util.List;

public final class BookListObserver implements Observer {
    public final JournalScreenActivity activity;

    public BookListObserver(JournalScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object obj) {
        JournalScreenActivity activity = this.activity;
        List<Book> books = (List<Book>) obj;
        Long tempBookId = JournalScreenActivity.selectedBookId;
        if (books == null || books.isEmpty()) return;
        // The spinner shows only when there is more than one book.
        if (books.size() > 1) {
            activity.bookSpinner.setVisibility(View.VISIBLE);
        } else {
            activity.bookSpinner.setVisibility(View.GONE);
        }

        activity.bookList = books;
        // The cache is checked before it is overwritten, so updateDrawerPremiumItems runs only for
        // the first non-empty list since the static cache was last null, not on every emission.
        boolean firstLoad = FontManager.cachedItems == null;
        FontManager.cachedItems = books;
        if (firstLoad) activity.updateDrawerPremiumItems(BillingActivity.hasPurchase);

        int headerTextColor = AppUtils.getHeaderTextColor(activity);
        AppUtils.setupSpinner(activity.bookSpinner, books, activity, true, headerTextColor);
        if (JournalScreenActivity.selectedBookId != null) {
            activity.selectBookInSpinner();
        } else if (!books.isEmpty()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            // -1 marks no saved book. With a saved id of 7 and books with ids 3 and 7, book 7 is
            // selected in the spinner; with a saved id of 9, book 3, the first one, is saved
            // instead.
            long lastBookId = prefs.getLong("last_book", -1);
            if (lastBookId != -1) {
                Long foundId = null;
                try {
                    for (Book b : books) {
                        if (b.id.equals(lastBookId)) { foundId = lastBookId; break; }
                    }
                } catch (Exception e) {
                    Logger.error(e, "findBookWithId");
                }
                if (foundId != null) {
                    JournalScreenActivity.saveSelectedBook(activity, foundId);
                    activity.selectBookInSpinner();
                } else {
                    JournalScreenActivity.saveSelectedBook(activity, books.get(0).id);
                }
            } else {
                JournalScreenActivity.saveSelectedBook(activity, books.get(0).id);
            }
        }
        activity.bookSpinner.setOnItemSelectedListener(activity);
        // This uses selectedBookId as updated by the branches above, and keeps the day shown.
        activity.refreshWithPendingDate();
    }
}
