package loader;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Glide target that hands the loaded resource to onLoaded. The resource is used at once and not
 * kept, so there is nothing to release when the request is cleared.
 */
public abstract class ResourceCallback<T> extends CustomTarget<T> {

    public abstract void onLoaded(@NonNull T resource);

    @Override
    public final void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
        onLoaded(resource);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // Nothing holds the resource after onLoaded.
    }
}
