package app.sync.drive;

import android.content.Context;

import logging.Logger;

import drive.api.SyncNotifier;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public final class FileUploadListener implements h6.f_2<Object> {
    public final DriveDataListener parent;
    public final String fileName;
    public final DriveSyncAdapter.SyncCounts state;

    public FileUploadListener(DriveDataListener parent, String fileName, DriveSyncAdapter.SyncCounts state) {
        this.parent = parent;
        this.fileName = fileName;
        this.state = state;
    }

    @Override
    public final void b(Object i) {
        DriveSyncAdapter sync = parent.listener.parent.sync;
        String id = parent.file.getId();
        String zipName = this.fileName;
        h6.i_2 task = DriveSyncAdapter.uploadLocalData(sync, id, zipName, parent.listener.parent.uploadImages, parent.listener.parent.repository, parent.listener.file);
        final DriveSyncAdapter.SyncCounts counts = state;
        final boolean retry = parent.listener.parent.forceSync;
        task.h(new UploadSuccessListener(this, counts, retry)).f(new h6.e() {
            @Override
            public final void d(final Exception e) {
                // Network failures skip the error log. Every failure is broadcast for retry, with
                // no quota check.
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
