/*
 * Second half of a merge sync: after applyRemoteData succeeds, it uploads local data to the same
 * remote file id under the archive name that was read. On success UploadSuccessListener reports
 * completion with the SyncCounts from the merge; on failure the inline handler broadcasts a
 * retryable error. The run's forceSync setting is read here and passed on as the retry flag.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import android.content.Context;

import logging.Logger;

import drive.api.SyncNotifier;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public final class FileUploadListener implements OnSuccessListener<Object> {
    public final DriveDataListener parent;
    public final String fileName;
    /**
     * Counts filled in by applyRemoteData, carried unchanged to the final done broadcast.
     */
    public final DriveSyncAdapter.SyncCounts state;

    public FileUploadListener(DriveDataListener parent, String fileName, DriveSyncAdapter.SyncCounts state) {
        this.parent = parent;
        this.fileName = fileName;
        this.state = state;
    }

    @Override
    public final void onSuccess(Object result) {
        DriveSyncAdapter sync = parent.listener.parent.sync;
        String id = parent.file.getId();
        Task task = DriveSyncAdapter.uploadLocalData(sync, id, fileName, parent.listener.parent.uploadImages, parent.listener.parent.repository, parent.listener.file);
        final boolean retry = parent.listener.parent.forceSync;
        task.addOnSuccessListener(new UploadSuccessListener(this, state, retry)).addOnFailureListener(new OnFailureListener() {
            @Override
            public final void onFailure(final Exception e) {
                // Network-level failures skip the error log but, like every other failure, are
                // still broadcast as retryable.
                if (!(e instanceof SSLException) && !(e instanceof SocketTimeoutException) && !(e instanceof UnknownHostException) && !(e instanceof SocketException)) {
                    Logger.error(e, "Unable to create file2");
                }
                final Context context = parent.listener.parent.sync.getContext();
                final String errorMessage = SyncNotifier.errorMessage(context, e);
                parent.listener.parent.sync.broadcastExceptionRetry(errorMessage, e, null);
            }
        });
    }
}
