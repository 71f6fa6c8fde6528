/*
 * Handles a failed read of the remote sync archive by reporting a retryable error, with the
 * message chosen in three ways. A Drive API error with HTTP 503 gets a service-unavailable message
 * and stops there. An EOFException or DriveException first deletes the remote file and then
 * broadcasts the generic error. Every other failure gets the message SyncNotifier maps from the
 * exception.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import android.content.Context;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.services.drive.model.File;

import logging.Logger;

import mirario.diary.journal.R;

import drive.api.DriveException;
import drive.api.SyncNotifier;

import java.io.EOFException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public final class DriveQueryErrorHandler implements OnFailureListener {
    public final DriveListListener listener;
    public final File file;

    public DriveQueryErrorHandler(DriveListListener listener, File file) {
        this.listener = listener;
        this.file = file;
    }

    @Override
    public final void onFailure(final Exception exception) {
        // Timeouts and unknown hosts skip logging and the API-error check and end in the
        // SyncNotifier branch below.
        if (!(exception instanceof SocketTimeoutException) && !(exception instanceof UnknownHostException)) {
            Logger.error(exception, "get result");
            if (exception instanceof GoogleJsonResponseException) {
                // Any exception while reading the error details is only logged, and handling falls
                // through to the checks below.
                try {
                    final GoogleJsonResponseException apiException = (GoogleJsonResponseException) exception;
                    final int statusCode = apiException.getStatusCode();
                    GoogleJsonError error = apiException.getDetails();
                    String message = error.getMessage();
                    int code = error.getCode();
                    Logger.error(exception, "GoogleJsonResponseException statusCode %s, message: %s code: %s", statusCode, message, code);
                    // Example: a 503 response broadcasts the unavailable message and returns,
                    // skipping the delete below; other status codes fall through.
                    if (statusCode == HttpStatusCodes.STATUS_CODE_SERVICE_UNAVAILABLE) {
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
        // The broadcast is tied to completion of the delete, not its success, so the error is
        // reported whether or not the remote file was removed.
        if (exception instanceof EOFException || exception instanceof DriveException) {
            this.listener.parent.repository.deleteFile(file).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public final void onComplete(Task<Void> task) {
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
