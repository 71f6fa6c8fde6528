/*
 * Failure handler for the applyRemoteData task in DriveDataListener. The failure is logged at warn
 * level, mapped to a message by SyncNotifier and broadcast as retryable, so the upload that
 * follows a successful merge never starts.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnFailureListener;
import android.content.Context;

import logging.Logger;

import drive.api.SyncNotifier;

public final class SyncErrorLogger implements OnFailureListener {
    public final DriveDataListener listener;

    public SyncErrorLogger(DriveDataListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Exception exception) {
        Logger.warn(exception, "error while syncing");
        final Context context = this.listener.listener.parent.sync.getContext();
        final String errorMessage = SyncNotifier.errorMessage(context, exception);
        this.listener.listener.parent.sync.broadcastExceptionRetry(errorMessage, exception, null);
    }
}
