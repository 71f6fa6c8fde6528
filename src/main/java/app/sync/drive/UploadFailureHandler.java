/*
 * Failure handler for the upload stage of LocalFilesUploadTask: quota errors go to
 * handleQuotaException, which ends handling when it returns true, and other failures are broadcast
 * as retryable with a SyncNotifier message.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnFailureListener;
import drive.api.SyncNotifier;

public final class UploadFailureHandler implements OnFailureListener {
    public final LocalFilesUploadTask task;

    public UploadFailureHandler(LocalFilesUploadTask task) {
        this.task = task;
    }

    @Override
    public final void onFailure(Exception e) {
        if (DriveSyncAdapter.handleQuotaException(this.task.sync, e)) {
            return;
        }
        final String errorMessage = SyncNotifier.errorMessage(this.task.sync.getContext(), e);
        this.task.sync.broadcastExceptionRetry(errorMessage, e, null);
    }
}
