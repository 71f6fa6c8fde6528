package app.sync.drive;

import android.content.Context;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.services.drive.model.File;

import logging.Logger;

import mirario.diary.journal.R;

import drive.api.DriveRetryException;
import drive.api.SyncNotifier;

import java.io.EOFException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class DriveQueryErrorHandler implements h6.e {
    public final DriveListListener listener;
    public final File file;

    public DriveQueryErrorHandler(DriveListListener listener, File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public final void d(final Exception exception) {
        // Timeouts and unknown-host failures skip logging and the status check, and go straight to
        // the branches below.
        if (!(exception instanceof SocketTimeoutException) && !(exception instanceof UnknownHostException)) {
            Logger.error(exception, "get result");
            if (exception instanceof w6.a_2) {
                try {
                    final w6.a_2 apiException = (w6.a_2) exception;
                    final int statusCode = apiException.n;
                    GoogleJsonError error = apiException.o;
                    String message = error.getMessage();
                    int code = error.getCode();
                    Logger.error(exception, "GoogleJsonResponseException statusCode %s, message: %s code: %s", statusCode, message, code);
                    // A 503 gets its own unavailable message and returns, so it never reaches the
                    // delete branch.
                    if (statusCode == 503) {
                        final Context context = this.listener.parent.sync.getContext();
                        String errorMessage = context.getString(R.string.google_drive_unavailable);
                        this.listener.parent.sync.broadcastExceptionRetry(errorMessage, exception, null);
                        return;
                    }
                } catch (Exception e) {
                    Logger.error(exception, "failed to parse GoogleJsonResponseException");
                }
            }
        }
        // For these two exceptions the remote file is deleted first. The retry is broadcast from
        // the delete callback with the generic message, not SyncNotifier's.
        if (exception instanceof EOFException || exception instanceof DriveRetryException) {
            this.listener.parent.repository.deleteFile(file).d(new h6.d_2<Void>() {
                @Override
                public final void i(h6.i_2<Void> task) {
                    final Context context = listener.parent.sync.getContext();
                    final String errorMessage = context.getString(R.string.generic_exception);
                    listener.parent.sync.broadcastExceptionRetry(errorMessage, exception, null);
                }
            });
        } else {
            final Context context = this.listener.parent.sync.getContext();
            final String errorMessage = SyncNotifier.errorMessage(context, exception);
            this.listener.parent.sync.broadcastExceptionRetry(errorMessage, exception, null);
        }
    }
}
