package app.books;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.crypto.AppUtils;
import app.journal.Book;
import app.journal.BookRef;
import app.journal.viewmodel.JournalViewModel;

import la.BookListScreen;
import la.BookSelectionListener;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.books.BooksActivity;
import mirario.diary.journal.common.BillingActivity;

/**
 * Lists the books with their entry counts. A book is added with the button, renamed and
 * recoloured from its menu, and put in a new order by dragging its handle.
 */
public final class BooksFragment extends Fragment implements BookListScreen, BookSelectionListener {

    /** the colours a book can have, as AppUtils.parseColorName reads them */
    public static final String[] COLORS = {"!r", "!o", "!y", "!g", "!t", "!l", "!i", "!u", "!p"};

    /** the activity while the fragment is attached */
    public BooksActivity host;
    /** drags a row from its handle */
    public ItemTouchHelper itemTouchHelper;
    public JournalViewModel viewModel;
    public BookListAdapter adapter;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        host = (BooksActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_books, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.books_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(host));
        adapter = new BookListAdapter(this, this, recyclerView, host, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        itemTouchHelper = new ItemTouchHelper(new BookDragCallback(adapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);

        view.findViewById(R.id.add_book).setOnClickListener(v -> {
            // more than one book is premium
            if (BillingActivity.hasPurchase) {
                editBook(adapter.books.size(), null);
            } else {
                AppUtils.openPremiumScreen(host);
            }
        });

        viewModel = ViewModelProviders.of(this, ((DiaryApplication) host.getApplication())
                .appComponents.viewModelFactoryProvider.get()).get(JournalViewModel.class);
        JournalViewModel.database.database.observeTemplateInfos().observe(getViewLifecycleOwner(), books -> {
            // a book was added: it is the last one
            boolean added = !adapter.books.isEmpty() && books.size() > adapter.books.size();
            adapter.books = books;
            adapter.notifyDataSetChanged();
            if (added) {
                adapter.recyclerView.post(new ScrollToEndTask(adapter));
            }
        });
    }

    /**
     * Asks for the name and colour of a book and saves them; a null book is a new one, placed at
     * index. An empty name saves nothing.
     */
    @Override
    public void editBook(int index, Book book) {
        final Book edited = book != null ? book : new Book();
        if (book == null) {
            edited.order = index;
            edited.color = COLORS[index % COLORS.length];
        }
        View layout = getLayoutInflater().inflate(R.layout.edit_book_dialog, null);
        final EditText name = layout.findViewById(R.id.book_name);
        name.setText(edited.name);
        final RadioGroup colors = layout.findViewById(R.id.book_colors);
        for (String color : COLORS) {
            RadioButton button = new RadioButton(host);
            button.setButtonTintList(ColorStateList.valueOf(AppUtils.parseColorName(color)));
            button.setTag(color);
            colors.addView(button);
            button.setChecked(color.equals(edited.color));
        }
        AlertDialog dialog = new AlertDialog.Builder(host)
                .setTitle(book == null ? R.string.add_book : R.string.edit)
                .setView(layout)
                .setPositiveButton(R.string.ok, (d, which) -> {
                    if (TextUtils.isEmpty(name.getText().toString().trim())) {
                        return;
                    }
                    edited.name = name.getText().toString().trim();
                    View checked = colors.findViewById(colors.getCheckedRadioButtonId());
                    if (checked != null) {
                        edited.color = (String) checked.getTag();
                    }
                    viewModel.saveBook(edited, null);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        AppUtils.showDialog(host, dialog);
    }

    /** saves the place of each book whose place changed */
    @Override
    public void onBooksReordered(List<BookRef> books) {
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i).book;
            if (book.order == null || book.order != i) {
                book.order = i;
                viewModel.saveBook(book, null);
            }
        }
    }

    /** moves rows up and down while their handle is dragged */
    public static final class BookDragCallback extends ItemTouchHelper.SimpleCallback {

        public BookDragCallback(BookListAdapter adapter) {
            super(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            this.adapter = adapter;
        }

        public final BookListAdapter adapter;

        @Override
        public boolean isLongPressDragEnabled() {
            // rows are dragged from their handle only
            return false;
        }

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder from,
                @NonNull RecyclerView.ViewHolder to) {
            adapter.onItemMove(from.getAdapterPosition(), to.getAdapterPosition());
            return true;
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            adapter.onItemDrop();
        }

        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // rows are not swiped: the callback is made without swipe directions
        }
    }
}
