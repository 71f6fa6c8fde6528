package app.sync.drive;

import drive.api.SyncNotifier;

public final class UploadFailureHandler implements h6.e {
    public final LocalFilesUploadTask task;

    public UploadFailureHandler(LocalFilesUploadTask task) {
        this.task = task;
    }

    @Override
    public final void d(Exception e) {
        if (DriveSyncAdapter.handleQuotaException(this.task.sync, e)) {
            return;
        }
        final String errorMessage = SyncNotifier.errorMessage(this.task.sync.getContext(), e);
        this.task.sync.broadcastExceptionRetry(errorMessage, e, null);
    }
}
