/*
 * On the first finger-down on a cell's handle, asks the BooksFragment's ItemTouchHelper to start
 * dragging that holder. If no helper is set, it logs the purchase flag, whether the fragment is
 * added and whether its host is null.
 */
package app.books;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import mirario.diary.journal.common.BillingActivity;

import logging.Logger;

/**
 * starts dragging the book when its handle is touched; it is attached to every
 * element in the RecyclerView by BookListAdapter.
 * */
public final class BookTouchListener implements View.OnTouchListener {

    public BookTouchListener(BookListAdapter adapter, BookViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    public final BookListAdapter adapter;
    public final BookViewHolder holder;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The cast requires the adapter's fragment to be a BooksFragment; any other
            // BookListScreen throws ClassCastException here.
            BooksFragment f = (BooksFragment) adapter.fragment;
            ItemTouchHelper ith = f.itemTouchHelper;
            if(ith != null) {
                ith.startDrag(holder);
            } else {
                Logger.log("error, drag premium %s added %s a null? %s"
                        , BillingActivity.hasPurchase, f.isAdded(), f.host == null);
            }
        }
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs after the drag starts.
        return false;
    }
}
