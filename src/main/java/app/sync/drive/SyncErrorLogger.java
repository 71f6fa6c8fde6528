package app.sync.drive;

import android.content.Context;

import logging.Logger;

import drive.api.SyncNotifier;

public final class SyncErrorLogger implements h6.e {
    public final DriveDataListener listener;

    public SyncErrorLogger(DriveDataListener listener) {
        this.listener = listener;
    }

    @Override
    public final void d(Exception exception) {
        Logger.warn(exception, "error while syncing");
        final Context context = this.listener.listener.parent.sync.getContext();
        final String errorMessage = SyncNotifier.errorMessage(context, exception);
        this.listener.listener.parent.sync.broadcastExceptionRetry(errorMessage, exception, null);
    }
}
