/*
 * Merges the remote sync archive into local data once it has been read; it runs on the main thread
 * because DriveListListener registers it there. The result pair carries the archive name first and
 * its content second. The content goes to DriveSyncAdapter.applyRemoteData; on success
 * FileUploadListener writes local data back under the same name and file id, and on failure
 * SyncErrorLogger broadcasts a retry. One SyncCounts instance is given to both applyRemoteData and
 * FileUploadListener, so the counts recorded during the merge are the ones reported at the end.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnSuccessListener;
import android.content.Context;
import android.util.Pair;

import logging.Logger;

import mirario.diary.journal.R;

import drive.api.SyncNotifier;

public final class DriveDataListener implements OnSuccessListener {
    /**
     * Reached through listener.parent for the adapter, sync result, image flag and Drive client of
     * this run.
     */
    public final DriveListListener listener;
    /**
     * Remote sync file that was read; its id is the upload target on both the merge path and the
     * fresh-start path.
     */
    public final com.google.api.services.drive.model.File file;

    public DriveDataListener(DriveListListener listener,
                             com.google.api.services.drive.model.File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public final void onSuccess(Object result) {
        final Pair data = (Pair<String, String>) result;
        final String zipFileName = (String) data.first;
        final Context context = listener.parent.sync.getContext();
        final String progressMessage = context.getString(R.string.processing_google_drive_data);
        listener.parent.sync.notifyProgress(progressMessage);
        try {
            final DriveSyncAdapter.SyncCounts state = new DriveSyncAdapter.SyncCounts();
            DriveSyncAdapter.applyRemoteData(listener.parent.sync,
                    (String) data.second,
                    listener.parent.syncResult,
                    state,
                    listener.parent.uploadImages,
                    listener.syncId).addOnSuccessListener(new FileUploadListener(this, zipFileName, state))
                    .addOnFailureListener(new SyncErrorLogger(this));
        } catch (Exception e) {
            // Only exceptions thrown while starting applyRemoteData land here.
            // SyncDataException means a fresh start, so local data is uploaded to this file's
            // id instead of being merged.
            if (e instanceof SyncDataException) {
                // no remote data (fresh start) so upload local data
                final com.google.api.services.drive.model.File file = this.file;
                final String id = file.getId();
                DriveSyncAdapter.uploadLocalData(listener.parent.sync, id, zipFileName,
                        listener.parent.uploadImages, listener.parent.repository, listener.file)
                        .addOnSuccessListener(new SecondSyncSuccessListener(this))
                        .addOnFailureListener(new SecondSyncErrorHandler(this));
            } else {
                // Any other failure while starting the merge is logged, mapped to a user message
                // and broadcast as retryable, which ends this run.
                Logger.warn(e, "Sync Exception");
                final Context errorContext = listener.parent.sync.getContext();
                final String syncErrorMessage = SyncNotifier.errorMessage(errorContext, e);
                listener.parent.sync.broadcastExceptionRetry(syncErrorMessage, e, null);
            }
        }
    }
}
