/*
 * Failure handler for the fresh-start upload begun when applyRemoteData throws SyncDataException.
 * Every failure is logged; quota errors are then left to handleQuotaException, which ends handling
 * when it returns true, and the rest are broadcast as retryable.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnFailureListener;
import logging.Logger;

import drive.api.SyncNotifier;

public final class SecondSyncErrorHandler implements OnFailureListener {
    public final DriveDataListener listener;

    public SecondSyncErrorHandler(DriveDataListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Exception e) {
        Logger.error(e, "second time sync");
        if (DriveSyncAdapter.handleQuotaException(this.listener.listener.parent.sync, e)) {
            return;
        }
        final String errorMessage = SyncNotifier.errorMessage(this.listener.listener.parent.sync.getContext(), e);
        this.listener.listener.parent.sync.broadcastExceptionRetry(errorMessage, e, null);
    }
}
