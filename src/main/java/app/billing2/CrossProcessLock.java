package app.billing2;

import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

import auth.TokenReceiver;
import auth.TokenResponse;
import diagnostics.LogWriter;

/**
 * Both ends of a token request that came from another process: the channel the answer goes back
 * on, and the log for answers that could not be delivered.
 */
public final class CrossProcessLock {
    public final TokenReceiver channel;
    public final LogWriter log;

    public CrossProcessLock(TokenReceiver channel, LogWriter log) {
        this.channel = channel;
        this.log = log;
    }

    /**
     * Answers with the status and no token. A RemoteException while delivering is logged, not
     * rethrown.
     */
    public void sendStatusFailure(Status status) {
        try {
            channel.deliver(new TokenResponse(null, status));
        } catch (RemoteException e) {
            log.error("RemoteException when sending failure result.", e);
        }
    }
}
