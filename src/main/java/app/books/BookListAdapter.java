/*
 * Feeds a RecyclerView with BookRef entries: each cell shows a book picture tinted with the book's
 * color, its name on the cover in a contrasting text color, and a count line. Tapping the picture
 * opens the book through BookOpenListener, and tapping the container shows BookItemMenuListener's
 * popup. The drag handle appears only when BillingActivity.hasPurchase is set and starts a drag
 * through BookTouchListener. As ListEventListener it reorders the shared books list while dragging
 * and reports the final order to the BookSelectionListener on drop.
 */
package app.books;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.crypto.AppUtils;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.books.BooksActivity;
import mirario.diary.journal.common.BillingActivity;

import app.journal.Book;
import app.journal.BookRef;

import la.BookListScreen;
import la.BookSelectionListener;
import la.ListEventListener;

import y9.BookIconDrawable;
import z9.BookLayer;

import java.util.List;

/**
 * creates and binds the book cells: the colored book picture, its name
 * and the number of entries
 */
public final class BookListAdapter extends RecyclerView.Adapter implements ListEventListener {

    public BookListAdapter(
            BookListScreen fragment,
            BookSelectionListener sl,
            RecyclerView recyclerView,
            BooksActivity activity,
            List<BookRef> books
    ){
        this.listener = sl;
        this.fragment = fragment;
        this.activity = activity;
        this.books = books;

        this.recyclerView = recyclerView;
        // Existing scroll listeners are cleared first, so building a new adapter for the same
        // RecyclerView does not stack listeners.
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new BookListScrollListener());
    }

    public final BookListScreen fragment;
    public final BookSelectionListener listener;
    public BooksActivity activity;
    /**
     * Held by reference and changed in place by onItemMove; the menu, touch and scroll helpers
     * index into this same list by adapter position.
     */
    public List<BookRef> books;
    public RecyclerView recyclerView;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // holds a journal picture with number of entries and its name
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_book_item_main, parent, false);

        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BookViewHolder vh = (BookViewHolder) holder;
        int spacingMedium = activity.getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        BookRef br = books.get(position);
        Book b = br.book;

        int size = activity.getResources().getDimensionPixelSize(R.dimen.text_size_small);
        // A new listener is made on every bind because holders are recycled and must point at the
        // BookRef now in this position.
        vh.container.setOnClickListener(new BookItemMenuListener(this, vh, br));
        vh.name.setText(b.name);
        vh.name.setTextColor(AppUtils.resolveThemeColor(R.attr.colorText, activity));
        vh.coverTitle.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        vh.coverTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        Integer color = b.getColorInt();

        // checks the  brightness + what is the best Color for display over it.
        float[] hsl = new float[3];
        // colorToHSV fills hue, saturation and value; index 2 is value, from 0 to 1. At 0.15 or
        // below the text is always white, whatever isLightColor says; for example #202020 has
        // value 32/255 ≈ 0.125.
        Color.colorToHSV(color, hsl);
        if (hsl[2] <= 0.15f) {
            vh.coverTitle.setTextColor(Color.WHITE);
        } else {
            vh.coverTitle.setTextColor(AppUtils.isLightColor(color)
                    ? Color.BLACK : Color.WHITE);
        }
        vh.coverTitle.setText(b.name);
        // The count is formatted from the BookRef's id: an id of 12 gives "12 " followed by the
        // journal_entries string.
        vh.entries.setText(String.format("%s %s", br.id, activity.getString(R.string.journal_entries)));
        vh.entries.setTextColor(AppUtils.resolveThemeColor(R.attr.colorSecondaryText, activity));

        // sets the image of the base book to the appropriate color.
        BookIconDrawable bookIconDrawableBg =
                new BookIconDrawable(activity, R.drawable.ic_book);

        // Layers are looked up by name in the ic_book drawable and painted before it becomes the
        // cell background.
        BookLayer leftLayer = bookIconDrawableBg.getLayer("left_binding");
        BookLayer bottomLayer = bookIconDrawableBg.getLayer("book_bottom");
        BookLayer mainLayer = bookIconDrawableBg.getLayer("book_main");
        BookLayer paperLayer = bookIconDrawableBg.getLayer("book_paper");

        int colorLeft = AppUtils.brightenColor(color, 0.5f);
        // The bottom layer uses factor 0.7 here, while the shortcut icon uses 0.8.
        int colorBottom = AppUtils.brightenColor(color, 0.7f);

        // On Android 7 and later the layers get linear gradients at fixed coordinates, and CLAMP
        // repeats the end colors past the gradient line. Older versions get flat colors. The left
        // binding's gradient has the same start and end color, so it paints flat either way.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mainLayer.paint.setShader(new LinearGradient(129.5624f, 33.15272f,356.04224f,398.9437f,color, colorBottom, Shader.TileMode.CLAMP));
            leftLayer.paint.setShader(new LinearGradient(231.50482f,507.71436f,173.58582f,395.76944f,colorLeft,colorLeft,Shader.TileMode.CLAMP));
            bottomLayer.paint.setShader(new LinearGradient(-226.47949f,241.81857f,259.69925f,241.81857f,color,colorBottom,Shader.TileMode.CLAMP));
            Shader shader2 = new LinearGradient(252.96782f, 432.5415f, 252.96782f,488.17764f,Color.parseColor("#d8d8d8"), Color.parseColor("#a39c97"), Shader.TileMode.CLAMP);
            paperLayer.paint.setShader(shader2);
            BookLayer underPaperLayer = bookIconDrawableBg.getLayer("book_paper_back");
            underPaperLayer.setColor(Color.parseColor("#a39c97"));
        } else {
            paperLayer.setColor(Color.parseColor("#d8d8d8"));
            mainLayer.setColor(color);
            leftLayer.setColor(colorLeft);
            bottomLayer.setColor(colorBottom);
            // In the fallback the paperLayer variable is reused to color the back paper layer.
            paperLayer = bookIconDrawableBg.getLayer("book_paper_back");
            paperLayer.setColor(Color.parseColor("#a39c97"));
        }
        vh.bookView.setBackground(bookIconDrawableBg);

        BookOpenListener bookClickOpenListener = new BookOpenListener(this, b);
        vh.bookView.setOnClickListener(bookClickOpenListener);

        // The drag handle is shown and wired only with a purchase; otherwise it is removed from
        // layout.
        if (BillingActivity.hasPurchase) {
            vh.menuButton.setVisibility(View.VISIBLE);
            vh.menuButton.setOnTouchListener(new BookTouchListener(this, vh));
        } else {
            vh.menuButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every cell uses the same layout, so there is a single view type.
        return 0;
    }

    /** moves the dragged book to the place it is dragged over */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Remove, then insert: for [A,B,C] moving 0 to 2, removing A leaves [B,C] and inserting at
        // 2 gives [B,C,A]. The index stays valid because inserting at the list size is allowed.
        books.add(toPosition, books.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    /** hands the order the books were dropped in to the listener */
    @Override
    public void onItemDrop() {
        // The listener receives the whole list in its final order once per drop, not each
        // intermediate move.
        listener.onBooksReordered(books);
    }

    public static final class BookListScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }
    }

}
