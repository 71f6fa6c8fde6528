/*
 * Failure handler for the upload made when the listing's first entry is null. Every failure is
 * broadcast as a retryable error with the message SyncNotifier maps from it.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnFailureListener;
import android.content.Context;

import logging.Logger;

import drive.api.SyncNotifier;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public final class FileCreateFailureHandler implements OnFailureListener {
    public final DriveListListener listener;

    public FileCreateFailureHandler(DriveListListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Exception e) {
        // SSL, socket, timeout and unknown-host failures are broadcast without being logged as
        // errors; anything else is logged first.
        if (!(e instanceof SSLException) && !(e instanceof SocketTimeoutException) && !(e instanceof UnknownHostException) && !(e instanceof SocketException)) {
            Logger.error(e, "Unable to create file");
        }
        final Context context = this.listener.parent.sync.getContext();
        final String errorMessage = SyncNotifier.errorMessage(context, e);
        this.listener.parent.sync.broadcastExceptionRetry(errorMessage, e, null);
    }
}
