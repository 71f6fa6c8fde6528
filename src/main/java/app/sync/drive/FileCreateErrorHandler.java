/*
 * Failure handler for the upload made when the listing is empty. Quota errors are left to
 * handleQuotaException, which ends handling when it returns true; any other failure is logged with
 * the archive name and broadcast as a retryable error.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnFailureListener;
import android.content.Context;

import logging.Logger;

import drive.api.SyncNotifier;

public final class FileCreateErrorHandler implements OnFailureListener {
    public final DriveListListener listener;

    public FileCreateErrorHandler(DriveListListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Exception e) {
        if (DriveSyncAdapter.handleQuotaException(this.listener.parent.sync, e)) {
            return;
        }
        Logger.error(e, "Failed to create file %s", "dailydiary_sync.json.zip");
        final Context context = this.listener.parent.sync.getContext();
        final String errorMessage = SyncNotifier.errorMessage(context, e);
        this.listener.parent.sync.broadcastExceptionRetry(errorMessage, e, null);
    }
}
