package app.sync.drive;

import android.content.SyncResult;

import drive.api.DriveClient;

public final class DriveFileFoundListener implements h6.f_2 {
    public final DriveSyncAdapter sync;
    public final h6.i_2 task;
    public final boolean uploadImages;
    public final boolean forceSync;
    public final SyncResult syncResult;
    public final DriveClient repository;

    public DriveFileFoundListener(DriveSyncAdapter sync,
                                  DriveClient repository,
                                  h6.i_2 task,
                                  boolean uploadImages, boolean forceSync,
                                  SyncResult syncResult) {
        this.sync = sync;
        this.repository = repository;
        this.task = task;
        this.uploadImages = uploadImages;
        this.forceSync = forceSync;
        this.syncResult = syncResult;
    }

    @Override
    public final void b(Object result) {
        com.google.api.services.drive.model.File file = (com.google.api.services.drive.model.File)result;
        final String syncId = file.getId();
        repository.findSyncFile(this.task).i(h6.k_2.a, new DriveListListener(this, file, syncId))
                .f(new RequestSyncErrorHandler(this));
    }
}
