/*
 * Decides how a sync run proceeds from the listing of sync archives. After announcing the
 * connection it looks only at the first listed file. With no files, or a null first entry, local
 * data is uploaded under the fixed archive name with a null id, and on success the run ends with a
 * done broadcast. Otherwise the archive is read by id on the Drive client's executor and handed to
 * DriveDataListener, with DriveQueryErrorHandler on failure.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import android.content.Context;

import com.google.api.services.drive.model.FileList;

import mirario.diary.journal.R;

import drive.api.ReadZippedFile;

public final class DriveListListener implements OnSuccessListener {
    public final DriveFileFoundListener parent;
    /**
     * Id of the file from DriveFileFoundListener, later passed to applyRemoteData by
     * DriveDataListener.
     */
    public final String syncId;
    public final com.google.api.services.drive.model.File file;

    public DriveListListener(DriveFileFoundListener parent,
                             com.google.api.services.drive.model.File file,
                             String syncId) {
        this.parent = parent;
        this.file = file;
        this.syncId = syncId;
    }

    @Override
    public final void onSuccess(Object result) {
        FileList files = (FileList)result;
        final Context context = parent.sync.getContext();
        final String progressMessage = context.getString(R.string.connected_google_drive);
        parent.sync.notifyProgress(progressMessage);
        com.google.api.services.drive.model.File remoteFile;
        if (files.getFiles().size() == 0) {
            // An empty listing leaves nothing remote to merge, so local data is pushed and
            // SyncCompletedListener reports done without counts.
            DriveSyncAdapter.uploadLocalData(parent.sync, null, "dailydiary_sync.json.zip", parent.uploadImages,
                    parent.repository, this.file).addOnSuccessListener(new SyncCompletedListener(this))
                    .addOnFailureListener(new FileCreateErrorHandler(this));
        } else if ((remoteFile = (com.google.api.services.drive.model.File)files.getFiles().get(0)) == null) {
            DriveSyncAdapter.uploadLocalData(parent.sync, null, "dailydiary_sync.json.zip", parent.uploadImages,
                    parent.repository, this.file).addOnSuccessListener(new RetrySyncListener(this))
                    .addOnFailureListener(new FileCreateFailureHandler(this));
        } else {
            com.google.api.services.drive.model.File file = remoteFile;
            // Reading the archive runs off the main thread, while the success listener is pinned
            // to the main thread, so the merge starts there.
            Tasks.call(parent.repository.executor, new ReadZippedFile(parent.repository, file.getId()))
                    .addOnSuccessListener(TaskExecutors.MAIN_THREAD, new DriveDataListener(this, file))
                    .addOnFailureListener(new DriveQueryErrorHandler(this, file));
        }
    }
}
