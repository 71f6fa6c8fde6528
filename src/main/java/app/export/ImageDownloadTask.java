/*
 * Downloads one image with Glide, saves it as a background file and reports the outcome through
 * the callback: (file name, true) on success or (null, false) on failure. run blocks on the Glide
 * future, so it must run off the main thread. A network failure also shows a toast on the
 * activity's UI thread.
 */
package app.export;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Pair;
import android.widget.Toast;

import app.crypto.AppUtils;
import app.crypto.Callback;
import logging.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import mirario.diary.journal.R;

import java.util.concurrent.ExecutionException;

public final class ImageDownloadTask implements Runnable {
    public final Activity activity;
    public final String url;
    public final Callback<Pair<String, Boolean>> callback;
    public final String fileName;

    public ImageDownloadTask(Activity activity, String url, Callback<Pair<String, Boolean>> callback, String fileName) {
        this.activity = activity;
        this.url = url;
        this.callback = callback;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        try {
            // Both sizes set to Integer.MIN_VALUE equal Glide's Target.SIZE_ORIGINAL, so the
            // bitmap keeps its source size. get() waits for the load and must not be called on the
            // main thread.
            final Bitmap bitmap = Glide.with(this.activity).asBitmap().load(this.url).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide deliver the bitmap to the future as usual.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException exception, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // get() throws next, and the catch below reports the failure.
                    return false;
                }
            }).submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
            // The image is saved under fileName before success is reported, so the receiver can
            // load it by that name; a failed save lands in the last catch.
            AppUtils.saveBackgroundImage(this.activity, bitmap, this.fileName);
            callback.onResult(new Pair(this.fileName, true));
        } catch (ExecutionException e) {
            // Glide wraps load failures in ExecutionException, and its cause carries the
            // GlideException checked below.
            Throwable cause = e.getCause();
            // A network toast is shown only for a GlideException cause whose message mentions
            // UnknownHostException or SocketTimeoutException. Any other cause, or a null message,
            // is logged instead.
            if (!(cause instanceof GlideException) || cause.getMessage() == null || (!cause.getMessage().contains("UnknownHostException") && !cause.getMessage().contains("SocketTimeoutException"))) {
                Logger.logExceptionWithMessage(e, "cb retrieveImage cause");
                callback.onResult(new Pair((Object) null, false));
                return;
            }
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
            // Network failures still report (null, false) after the toast is queued.
            callback.onResult(new Pair((Object) null, false));
        } catch (Exception e) {
            // Any other exception, including one from saving, is logged and reported as a failure.
            Logger.logException(e);
            callback.onResult(new Pair((Object) null, false));
        }
    }
}
