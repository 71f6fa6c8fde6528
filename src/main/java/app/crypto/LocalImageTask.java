package app.crypto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;

import logging.Logger;

/**
 * Copies a background picture from the app's assets (file:///android_asset/...) or from a file
 * into the background files of both orientations. Once both are written the callback gets the
 * name of the last one, so it runs once a picture; a picture that cannot be read is logged and the
 * callback is not called.
 */
public final class LocalImageTask implements Runnable {
    public static final String ASSET_PREFIX = "file:///android_asset/";

    public final Context context;
    public final String url;
    public final Callback<String> callback;

    public LocalImageTask(Context context, String url, Callback<String> callback) {
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        String fileName = null;
        try (InputStream in = url.startsWith(ASSET_PREFIX)
                ? context.getAssets().open(url.substring(ASSET_PREFIX.length()))
                : new FileInputStream(Uri.parse(url).getPath())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            for (String name : new String[]{"background.jpg", "bg-horiz.jpg"}) {
                fileName = name;
                AppUtils.saveBackgroundImage(context, bitmap, fileName);
            }
        } catch (Exception e) {
            Logger.logException(e, "copy background %s", url);
            return;
        }
        callback.onResult(fileName);
    }
}
