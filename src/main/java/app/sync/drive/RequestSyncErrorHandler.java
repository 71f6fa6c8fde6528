package app.sync.drive;

import logging.Logger;

import drive.api.SyncNotifier;

public final class RequestSyncErrorHandler implements h6.e {
    public final DriveFileFoundListener owner;

    public RequestSyncErrorHandler(DriveFileFoundListener owner) {
        this.owner = owner;
    }

    @Override
    public final void d(Exception e) {
        Logger.error(e, "requestSync error");
        String errorMessage = SyncNotifier.errorMessage(this.owner.sync.getContext(), e);
        this.owner.sync.broadcastExceptionRetry(errorMessage, e, null);
    }
}
