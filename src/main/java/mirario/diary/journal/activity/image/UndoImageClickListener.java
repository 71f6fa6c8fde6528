package mirario.diary.journal.activity.image;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import logging.Logger;

import app.journal.EntryMarker;

import app.crypto.AppUtils;

import app.journal.viewmodel.UpdateEntryRunnable;

import java.io.File;
import java.io.IOException;

/**
 * Undoes a crop: copies the original back into images, moves the cropped file to temp, then saves
 * the earlier record.
 */
public final class UndoImageClickListener implements View.OnClickListener {

    public final CropResultCallback owner;

    public UndoImageClickListener(CropResultCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.host.bgChangePending.set(false);

        EntryMarker journalImage = owner.host.previousJournalImage;
        File tempDirectory = new File(owner.host.getFilesDir(), "temp_files");
        tempDirectory.mkdir();
        // This is where moveImageToTemp put the original, under its label's name.
        File previousFile = new File(tempDirectory, journalImage.label);

        File directory = owner.host.getDir("images", Context.MODE_PRIVATE);
        File destinationImage = new File(directory, previousFile.getName());
        try {
            AppUtils.copyFile(previousFile, destinationImage);
        } catch (IOException e) {
            // The cropped picture, its row and the original in temp stay as they were.
            Logger.error(e);
            return;
        }
        TouchImageViewActivity.moveImageToTemp(owner.host, owner.host.journalImage);
        // Deletes the temp copy once it is back in the images directory.
        previousFile.delete();
        AsyncTask.execute(new UpdateEntryRunnable(owner.host.previousJournalImage));
    }
}
