package ipc;

import android.util.SparseArray;

/**
 * Sends requests to a service over a messenger and keeps those that wait for an answer. state is
 * IDLE, BINDING, BOUND or DISCONNECTED, and is guarded by this object's monitor.
 */
public final class MessengerIpcClient {
    public static final int IDLE = 0;
    public static final int BINDING = 1;
    public static final int BOUND = 2;
    public static final int DISCONNECTED = 3;

    public int state = IDLE;
    public final SparseArray<IpcRequest> pendingRequests = new SparseArray<>();

    /**
     * Fails every waiting request with the message and leaves the client disconnected.
     */
    public synchronized void disconnect(int code, String message) {
        state = DISCONNECTED;
        IpcException exception = new IpcException(message + " (" + code + ")");
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(exception);
        }
        pendingRequests.clear();
    }

    /**
     * Disconnects a bound client once no request waits any more.
     */
    public synchronized void checkIdle() {
        if (state == BOUND && pendingRequests.size() == 0) {
            disconnect(0, "Idle");
        }
    }
}
