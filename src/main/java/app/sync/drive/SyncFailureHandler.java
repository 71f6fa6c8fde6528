/*
 * Failure handler for a Drive sync task that reaches everything through the adapter alone.
 * Non-network failures are logged, and the exception type then picks between a sign-in-required
 * broadcast and a retryable error broadcast carrying a SyncNotifier message.
 */
package app.sync.drive;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import android.content.Context;

import logging.Logger;

import drive.api.SyncNotifier;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public final class SyncFailureHandler implements OnFailureListener {
    public final DriveSyncAdapter sync;

    public SyncFailureHandler(DriveSyncAdapter sync) {
        this.sync = sync;
    }

    @Override
    public final void onFailure(Exception exception) {
        // SSL, socket, timeout and unknown-host failures skip this log but are still handled
        // below.
        if (!(exception instanceof SSLException) && !(exception instanceof SocketTimeoutException) && !(exception instanceof UnknownHostException) && !(exception instanceof SocketException)) {
            Logger.error(exception, "syncouter");
        }
        // A lost authorization asks for sign-in and returns without a retry broadcast. An
        // ApiException only logs and falls through to the retry.
        if (exception instanceof ApiException) {
            // For a Play services ApiException the status code is the only extra detail logged.
            Logger.error(exception, "status code: %s", ((ApiException) exception).getStatusCode());
        } else if (exception instanceof UserRecoverableAuthIOException) {
            Logger.error(exception, "unrecoverableauth");
            this.sync.broadcastSignInRequired();
            return;
        }
        final Context context = this.sync.getContext();
        final String errorMessage = SyncNotifier.errorMessage(context, exception);
        this.sync.broadcastExceptionRetry(errorMessage, exception, null);
    }
}
