/*
 * Item decoration that pads each grid item by the same spacing on all four sides, so adjacent
 * items end up twice that far apart, 10 pixels by default.
 */
package gallery;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spacing = 5;

    public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        rect.left = this.spacing;
        rect.right = this.spacing;
        rect.bottom = this.spacing;
        rect.top = this.spacing;
    }
}
