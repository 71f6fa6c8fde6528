/*
 * Fills the export dialog's book spinner from the observed book list. Each non-empty list is
 * stored on the fragment and bound to the spinner, then the starting selection is chosen before
 * the fragment becomes the selection listener. When the fragment already has a book id, the
 * matching row is selected; otherwise the first book becomes the selection and the calendar loads
 * that book's entry days.
 */
package app.export.ui;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import androidx.lifecycle.Observer;

import app.crypto.AppUtils;
import app.journal.Book;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;

import java.util.List;

public final class BookSpinnerObserver implements Observer {
  /**
   * Field(s)
   */
  public final ExportDateRangeFragment fragment;
  public final Spinner spinner;
  public final Context context;
  
  /**
   * Method(s)
   */
  public BookSpinnerObserver(ExportDateRangeFragment fragment, Spinner spinner, Context context) {
    this.fragment = fragment;
    this.spinner = spinner;
    this.context = context;
  }

  @Override
  public void onChanged(Object o) {
    ExportDateRangeFragment fragment = this.fragment;
    Spinner spinner = this.spinner;
    Context context = this.context;
    List<Book> b = (List<Book>) o;
    int position = ExportDateRangeFragment.INITIAL_POSITION;
    // The value arrives through a raw Observer, so it is cast; a null or empty list leaves the
    // spinner, fragment and calendar unchanged.
    if (b == null || b.isEmpty()) {
      return;
    }
    // The spinner is only made visible when there is more than one book to pick from.
    if (b.size() > 1) {
      spinner.setVisibility(View.VISIBLE);
    }
    
    fragment.books = b;
    Long bookId = JournalScreenActivity.selectedBookId;
    
    AppUtils.setupSpinner(spinner, b, fragment.getContext(), false, AppUtils.resolveThemeColor(R.attr.colorText, context));

    // Select the current book if one is set, else default to the first book.
    if (fragment.selectedBookId != null) {
      for (int i = 0; i < b.size(); i++) {
        Book book = b.get(i);
        if (fragment.selectedBookId.equals(book.id)) {
          // Resetting the counter makes the next onItemSelected call only record the id, because
          // this book's entry days were already requested.
          fragment.selectionCount = 0;
          spinner.setSelection(i);
          break;
        }
      }
    }
    else if (!b.isEmpty()) {
      fragment.selectedBookId = b.get(0).id;
      // The calendar waited for a book, so it loads the first book's days now.
      fragment.observeJournalEntries(fragment.calendarView);
    }

    spinner.setOnItemSelectedListener(fragment);
  }
  
}
