/*
 * Success step that receives a Drive file, keeps its id as syncId and looks up the sync archive
 * with findSyncFile. The listing is handled on the main thread by DriveListListener, and a failure
 * goes to RequestSyncErrorHandler. Its fields hold the settings of the run, which every later
 * listener reaches through its parent chain.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import android.content.SyncResult;

import drive.api.DriveClient;

public final class DriveFileFoundListener implements OnSuccessListener {
    public final DriveSyncAdapter sync;
    public final Task task;
    public final boolean uploadImages;
    /**
     * Passed on as the retry flag of broadcastSyncDone by the listeners that finish the run.
     */
    public final boolean forceSync;
    public final SyncResult syncResult;
    public final DriveClient repository;

    public DriveFileFoundListener(DriveSyncAdapter sync,
                                  DriveClient repository,
                                  Task task,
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
    public final void onSuccess(Object result) {
        com.google.api.services.drive.model.File file = (com.google.api.services.drive.model.File)result;
        final String syncId = file.getId();
        repository.findSyncFile(this.task).addOnSuccessListener(TaskExecutors.MAIN_THREAD, new DriveListListener(this, file, syncId))
                .addOnFailureListener(new RequestSyncErrorHandler(this));
    }
}
