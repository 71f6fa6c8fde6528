/*
 * A Glide request listener for a grid thumbnail. A failed load makes the thumbnail view invisible
 * while it keeps its space in the layout. Both callbacks return false, so Glide still applies the
 * loaded image or its own failure handling to the target.
 */
package mirario.diary.journal.activity.settings.submenus;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class ImageLoadCallback implements RequestListener<Drawable> {
    public final ImageView imageView;

    public ImageLoadCallback(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        return false;
    }

    @Override
    public final boolean onLoadFailed(GlideException exception, Object model, Target<Drawable> target, boolean isFirstResource) {
        this.imageView.setVisibility(View.INVISIBLE);
        return false;
    }
}
