package app.books;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import mirario.diary.journal.R;

/** the views of one book row (select_book_item_main) */
public final class BookViewHolder extends RecyclerView.ViewHolder {

    public BookViewHolder(View view) {
        super(view);
        container = view.findViewById(R.id.container);
        bookView = view.findViewById(R.id.bookView);
        coverTitle = view.findViewById(R.id.coverTitle);
        name = view.findViewById(R.id.name);
        entries = view.findViewById(R.id.entries);
        menuButton = view.findViewById(R.id.menuButton);
    }

    /** the whole row; a click opens the book's menu */
    public final View container;
    /** the coloured book; a click opens the book */
    public final View bookView;
    public final TextView coverTitle;
    public final TextView name;
    public final TextView entries;
    /** the drag handle */
    public final View menuButton;
}
