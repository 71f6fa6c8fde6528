package mirario.diary.journal.activity.settings.submenus;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import f3.r_2;

import v3.g_2;

/**
 * Glide listener for preset thumbnails.
 */
public final class ImageLoadCallback implements g_2<Drawable> {
    public final ImageView imageView;

    public ImageLoadCallback(ImageView imageView) {
        this.imageView = imageView;
    }

    /**
     * Success needs no action.
     */
    @Override
    public final void c(Object drawable) {
        Drawable bd = (Drawable)drawable;
    }

    @Override
    public final void d(r_2 exception) {
        // INVISIBLE keeps the failed tile's grid cell.
        this.imageView.setVisibility(View.INVISIBLE);
    }
}
