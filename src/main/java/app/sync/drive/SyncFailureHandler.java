package app.sync.drive;

import android.content.Context;

import logging.Logger;

import drive.api.SyncNotifier;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public final class SyncFailureHandler implements h6.e {
    public final DriveSyncAdapter sync;

    public SyncFailureHandler(DriveSyncAdapter sync) {
        this.sync = sync;
    }

    @Override
    public final void d(Exception exception) {
        // Common network failures skip the error log but still get a retry broadcast. This
        // includes subclasses such as ConnectException.
        if (!(exception instanceof SSLException) && !(exception instanceof SocketTimeoutException) && !(exception instanceof UnknownHostException) && !(exception instanceof SocketException)) {
            Logger.error(exception, "syncouter");
        }
        // The v6.c_2 case asks for sign-in and returns without a retry broadcast. The c5.b_2 case
        // only logs and falls through to the retry.
        if (exception instanceof c5.b_2) {
            Logger.error(exception, "status code: %s", ((c5.b_2) exception).n.o);
        } else if (exception instanceof v6.c_2) {
            Logger.error(exception, "unrecoverableauth");
            this.sync.broadcastSignInRequired();
            return;
        }
        final Context context = this.sync.getContext();
        final String errorMessage = SyncNotifier.errorMessage(context, exception);
        this.sync.broadcastExceptionRetry(errorMessage, exception, null);
    }
}
