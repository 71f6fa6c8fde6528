package auth;

import android.os.RemoteException;

/**
 * The end of a token request in the process that asked; delivering may cross processes.
 */
public interface TokenReceiver {

    void deliver(TokenResponse response) throws RemoteException;
}
