/*
 * Failure handler for the sync-archive lookup started by DriveFileFoundListener: each failure is
 * logged and broadcast as retryable with the message SyncNotifier maps from it.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnFailureListener;
import logging.Logger;

import drive.api.SyncNotifier;

public final class RequestSyncErrorHandler implements OnFailureListener {
    public final DriveFileFoundListener owner;

    public RequestSyncErrorHandler(DriveFileFoundListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(Exception e) {
        Logger.error(e, "requestSync error");
        String errorMessage = SyncNotifier.errorMessage(this.owner.sync.getContext(), e);
        this.owner.sync.broadcastExceptionRetry(errorMessage, e, null);
    }
}
