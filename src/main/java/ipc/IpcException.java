package ipc;

/**
 * A request over the messenger that got no answer.
 */
public final class IpcException extends Exception {

    public IpcException(String message) {
        super(message);
    }
}
