/*
 * Click handler for one grid thumbnail that opens TouchImageViewActivity, passing the adapter's
 * book id and journal date and the clicked holder's position.
 */
package gallery;

import android.content.Intent;
import android.view.View;

import mirario.diary.journal.activity.image.TouchImageViewActivity;

public final class ImageClickListener implements View.OnClickListener {
    public final ImageGridAdapter adapter;
    public final ImageGridAdapter.ImageViewHolder holder;

    public ImageClickListener(ImageGridAdapter adapter, ImageGridAdapter.ImageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(adapter.context, TouchImageViewActivity.class);
        intent.putExtra("bookId", adapter.bookId);
        intent.putExtra("journalDate", adapter.journalDate);
        // The position is read at click time, so it reflects moves since binding; it is
        // NO_POSITION (-1) if the holder is no longer bound.
        intent.putExtra("imagePosition", holder.getBindingAdapterPosition());
        adapter.context.startActivity(intent);
    }
}
