/*
 * Takes the bitmap produced by a crop and writes it as a JPEG beside the original in the private
 * images directory. It then moves the original to temp storage, points the host's current marker
 * at the new file and saves that marker in the background. Last, it shows an undo snackbar backed
 * by UndoImageClickListener, which reads the host's previousJournalImage set here, and invalidates
 * cached images.
 */
package mirario.diary.journal.activity.image;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import callback.ResultCallback;

import com.google.android.material.snackbar.Snackbar;

import mirario.diary.journal.R;

import logging.Logger;

import app.journal.EntryMarker;

import app.crypto.AppUtils;

import app.journal.viewmodel.UpdateEntryRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class CropResultCallback implements ResultCallback<Bitmap> {

    final TouchImageViewActivity host;

    CropResultCallback(TouchImageViewActivity input) {
        this.host = input;
    }

    @Override
    public void onResourceReady(Object resource) {
        Bitmap bitmap = (Bitmap) resource;

        ContextWrapper cw = new ContextWrapper(host);
        File directory= cw.getDir("images", Context.MODE_PRIVATE);

        String existingImagePath = new File(host.journalImage.label).getName();
        String suffix = "-c.jpg";
        // The name is cut at its first dot, so "photo.jpg" becomes "photo-c.jpg" and "a.b.jpg"
        // becomes "a-c.jpg".
        String newImagePath = existingImagePath.substring(0, existingImagePath.indexOf(".")) + suffix;
        File destinationImage = new File(directory, newImagePath);

        // A cropped file that cannot be written leaves the picture and its row as they were.
        try (FileOutputStream outputStream = new FileOutputStream(destinationImage)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG,50, outputStream)) {
                throw new IOException("cropped image not written: " + destinationImage);
            }
            outputStream.flush();
        } catch (Exception e) {
            Logger.error(e);
            return;
        }

        // The copy is taken before the label is rewritten below, so it keeps the original file
        // name that undo restores from temp.
        host.previousJournalImage = new EntryMarker(host.journalImage);
        TouchImageViewActivity.moveImageToTemp(host,host.previousJournalImage);

        host.journalImage.label = newImagePath;
        // The marker now names the cropped file, and this saves that change without blocking the
        // UI thread.
        AsyncTask.execute(new UpdateEntryRunnable(host.journalImage));

        // 9000 is a custom duration in milliseconds, which gives the user nine seconds to tap
        // undo.
        Snackbar snackbar = Snackbar.make(host.findViewById(R.id.view_pager), R.string.done, 9000);
        snackbar.show();

        snackbar.setAction(R.string.undo, new UndoImageClickListener(this));
        AppUtils.onImagesChanged(cw);
        AsyncTask.execute(new ClearGlideCacheTask(cw));
    }
}
