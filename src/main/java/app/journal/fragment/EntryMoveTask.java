/*
 * Carries out a move or copy of one journal entry between books and dates, then updates the
 * journal screen. run first has the entry DAO do the database work, then applies the file side
 * effects it reports: deleting some stored images and copying others inside the app's private
 * images directory. Screen updates are posted to the main looper, because the activity's view
 * calls must run on the UI thread, while the database and file work runs on whichever thread calls
 * run.
 */
package app.journal.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;

import app.crypto.AppUtils;
import app.journal.viewmodel.EntryPagingViewModel;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import logging.Logger;

import java.io.File;
import java.util.List;

public final class EntryMoveTask implements Runnable {
    public final JournalScreenActivity activity;
    public final Long sourceBookId;
    public final Long targetBookId;
    public final boolean keepSource;
    public final String sourceDate;
    public final String targetDate;
    public final Activity hostActivity;


    public EntryMoveTask(JournalScreenActivity journalScreenActivity,
                  Long sourceBookId,
                  Long targetBookId,
                  boolean keepSource,
                  String sourceDate,
                  String targetDate,
                  Activity activity) {
        this.activity = journalScreenActivity;
        this.sourceBookId = sourceBookId;
        this.targetBookId = targetBookId;
        this.keepSource = keepSource;
        this.sourceDate = sourceDate;
        this.targetDate = targetDate;
        this.hostActivity = activity;
    }

    @Override
    public final void run() {
        final List<String> deletedImageNames;
        final List<Pair<String, String>> imageMappings;

        // The DAO returns a Pair whose first element lists image names to delete and whose second
        // lists source and destination image names to copy.
        Pair result =
                EntryPagingViewModel.database.journalEntryDao.moveEntry(sourceBookId, targetBookId, keepSource, sourceDate, targetDate);

        deletedImageNames = (List<String>) result.first;
        imageMappings = (List<Pair<String, String>>) result.second;

        for (String deletedImage : deletedImageNames) {
            AppUtils.deleteImageFile(hostActivity, deletedImage);
        }

        for (Pair<String, String> mapping : imageMappings) {
            Context context = hostActivity;
            String sourceImage = mapping.first;
            String destImage = mapping.second;
            // Each copy is guarded on its own, so a failing file is logged and the remaining
            // mappings are still copied.
            try {
                File imageDir = context.getDir("images", Context.MODE_PRIVATE);
                File sourceFile = new File(imageDir, sourceImage);
                File targetFile = new File(imageDir, destImage);
                AppUtils.copyFile(sourceFile, targetFile);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        android.os.Handler uiHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // sourceBookId must be non-null here. When the entry went to another book, that
                // book becomes the selection, with savedDate set to the target day; within the
                // same book only the target day is reloaded.
                if (!sourceBookId.equals(targetBookId)) {
                    JournalScreenActivity act = activity;
                    long targetId = (long) targetBookId;

                    act.savedDate = targetDate;
                    JournalScreenActivity.saveSelectedBook(act, targetId);
                    act.selectBookInSpinner();
                } else {
                    activity.loadEntries(targetDate, targetBookId);
                }
            }
        });
    }
}
