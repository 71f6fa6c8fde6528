package app.journal.fragment;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import mirario.diary.journal.activity.journal.JournalScreenActivity;
import loader.ResourceCallback;
import logging.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Writes a loaded bitmap as JPEG at quality 38 (of 0–100) into the app-private "images" directory
 * under fileName.
 */
public final class ImageSaver extends ResourceCallback<Bitmap> {

        public final JournalScreenActivity activity;
        public final String fileName;
        public final CountDownLatch latch;

        public ImageSaver(JournalScreenActivity activity, String fileName, CountDownLatch latch) {
            this.activity = activity;
            this.fileName = fileName;
            this.latch = latch;
        }

        @Override
        public final void onLoaded(@NonNull Bitmap resource) {

            if (activity != null) {
                ContextWrapper cw = new ContextWrapper(activity);
                // imageDir
                File directory = cw.getDir("images", Context.MODE_PRIVATE);

                File imageFile = new File(directory, fileName);

                // try-with-resources closes the stream even when compress fails.
                try (FileOutputStream fos = new FileOutputStream(imageFile)) {
                    // Use the compress method on the BitMap object to write image to the OutputStream
                    resource.compress(Bitmap.CompressFormat.JPEG, 38, fos);
                } catch (FileNotFoundException e) {
                    Logger.error(e, "File not found when saving image");
                } catch (IOException e) {
                    Logger.error(e, "Can't open %s", fileName);
                }
            }

            // Counted down even with no activity or a caught I/O error, so the thread waiting in
            // addImages is released.
            latch.countDown();
        }

        /**
         * A picture that cannot be read is counted down too, so the pictures read with it are
         * still stored and the waiting thread is released.
         */
        @Override
        public final void onLoadFailed(@Nullable Drawable errorDrawable) {
            latch.countDown();
        }
    }
