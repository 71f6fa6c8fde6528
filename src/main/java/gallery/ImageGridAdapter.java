/*
 * RecyclerView adapter that shows each EntryMarker's image file as a grid thumbnail and opens a
 * full image view on click. Binding sizes the card from the grid's span lookup and resolves the
 * file from the marker's label. It then loads the file directly through Glide or, when
 * useAsyncLoad is set, through a ThumbnailLoader task. In that async path the binding thread and
 * the task share the loading flag and the ImageView's monitor: binding sets the flag, starts the
 * task and waits, and the task clears the flag and notifies once the bitmap is set.
 */
package gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.crypto.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import mirario.diary.journal.R;

import app.journal.EntryMarker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.ExecutionException;

import com.bumptech.glide.request.FutureTarget;

import logging.Logger;

public final class ImageGridAdapter extends RecyclerView.Adapter {
    public Long bookId;
    public final Context context;
    public List<EntryMarker> images;
    public String journalDate;
    public final GridLayoutManager layoutManager;
    /**
     * Set by onBindViewHolder before it starts a ThumbnailLoader and cleared by that loader under
     * the ImageView's monitor; the bind keeps waiting while it is true.
     */
    public boolean loading;
    public boolean useAsyncLoad;

    /**
     * Background task that decodes one file into a bitmap sized from image_card_height, sets it on
     * the view and then wakes the waiting bind.
     */
    public static final class ThumbnailLoader extends AsyncTask {
        /**
         * Weak references let the context, adapter and view be collected while the task runs, so
         * each one is checked before it is used.
         */
        public WeakReference<Context> contextRef;
        public WeakReference<ImageGridAdapter> adapterRef;
        public WeakReference<ImageView> viewRef;


        public ThumbnailLoader(Context context, ImageView view, ImageGridAdapter imageGridAdapter) {
            contextRef = new WeakReference(context);
            viewRef = new WeakReference(view);
            adapterRef = new WeakReference(imageGridAdapter);
        }

        @Override
        @SuppressLint({"WrongThread"})
        public final Object doInBackground(Object[] params) {
            File[] files = (File[]) params;
            File file = files[0];
            if (contextRef.get() != null) {
                ImageView view = viewRef.get();
                if (view != null) {
                    int dimensionPixelSize = contextRef.get().getResources().getDimensionPixelSize(R.dimen.image_card_height);
                    // future.get() blocks this background thread until Glide finishes; override
                    // and centerCrop fill a square image_card_height pixels on each side.
                    FutureTarget<Bitmap> future = Glide.with(contextRef.get()).asBitmap().override(dimensionPixelSize, dimensionPixelSize).centerCrop().load(file.toString()).submit(Integer.MIN_VALUE, Integer.MIN_VALUE);
                    try {
                        view.setImageBitmap(future.get());
                    } catch (InterruptedException e) {
                        Logger.log(e, "exception");
                    } catch (ExecutionException e2) {
                        Logger.log(e2, "exception");
                    }
                    view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageGridAdapter gridAdapter = adapterRef.get();
                    // Clearing the flag and notifying under the view's monitor, the same one the
                    // bind waits on, means the waiter sees loading as false when it wakes.
                    synchronized (view) {
                        if (gridAdapter != null) {
                            gridAdapter.loading = false;
                        }
                        view.notify();
                    }
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object obj) {
        }

    }

    public ImageGridAdapter(Context context, List<EntryMarker> images, String journalDate, Long bookId, boolean useAsyncLoad, GridLayoutManager layoutManager) {
        this.context = context;
        this.images = images;
        this.journalDate = journalDate;
        this.bookId = bookId;
        this.useAsyncLoad = useAsyncLoad;
        this.layoutManager = layoutManager;
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_card_item, viewGroup, false));
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        // When the span lookup gives 6 for this position, the card gets the fixed
        // image_card_height width; any other span makes it match the parent.
        int span = this.layoutManager.getSpanSizeLookup().getSpanSize(i);
        ViewGroup.LayoutParams layoutParams = imageViewHolder.imageView.getLayoutParams();
        if (span == 6) {
            layoutParams.width = this.context.getResources().getDimensionPixelSize(R.dimen.image_card_height);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        imageViewHolder.imageView.setLayoutParams(layoutParams);
        imageViewHolder.imageView.requestLayout();
        ImageView imageView = imageViewHolder.imageView;
        EntryMarker bookPageInfo = this.images.get(i);
        boolean async = this.useAsyncLoad;
        // If the file does not exist, no image is loaded, but the click listener is still attached
        // below.
        File imageFile = AppUtils.getImageFile(bookPageInfo.label, this.context);
        if (imageFile.exists()) {
            if (async) {
                this.loading = true;
                // The bind holds the view's monitor while starting the task; wait() releases it so
                // the loader can enter its own synchronized block, then takes it back on wakeup.
                synchronized (imageView) {
                    new ThumbnailLoader(this.context, imageView, this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new File[]{imageFile});
                    // Block until the loader has set the bitmap and cleared the flag.
                    while (this.loading) {
                        // The loop rechecks loading after every wakeup so that a spurious wakeup
                        // cannot end the wait early; an interrupt is rethrown as an unchecked
                        // exception.
                        try {
                            imageView.wait();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }
            } else {
                // Without async loading, Glide loads and crops the file into the view itself.
                Glide.with(this.context).load(imageFile).centerCrop().into(imageView);
            }
        }
        // A new listener is attached on each bind so it refers to this holder; the position it
        // sends is resolved only when clicked.
        imageViewHolder.imageView.setOnClickListener(new ImageClickListener(this, imageViewHolder));
    }

    public final int getItemCount() {
        return this.images.size();
    }


    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;

        public ImageViewHolder(View view) {
            super(view);

            imageView = view.findViewById(R.id.imageView);
        }
    }
}
