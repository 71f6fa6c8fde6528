package drive.api;

import android.content.Context;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import app.sync.drive.SyncDataException;

import mirario.diary.journal.R;

/**
 * The message a failed sync shows to the user.
 */
public final class SyncNotifier {

    private SyncNotifier() {
    }

    /**
     * A lost connection and an unavailable Drive get their own texts. The app's own failures, such
     * as a sync file from a newer version, carry their message; other failures get the generic one.
     */
    public static String errorMessage(Context context, Exception exception) {
        if (exception instanceof UnknownHostException || exception instanceof SocketTimeoutException
                || exception instanceof SocketException || exception instanceof SSLException) {
            return context.getString(R.string.connection_exception);
        }
        if (exception instanceof GoogleJsonResponseException && ((GoogleJsonResponseException) exception).getStatusCode() >= 500) {
            return context.getString(R.string.google_drive_unavailable);
        }
        if (exception instanceof SyncDataException || (exception instanceof RuntimeException && exception.getCause() == null && exception.getMessage() != null)) {
            return exception.getMessage();
        }
        return context.getString(R.string.generic_exception);
    }
}
