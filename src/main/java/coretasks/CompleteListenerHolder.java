package coretasks;

/**
 * The listener a task tells when it ends. It is set and read under lock, and null once removed.
 */
public final class CompleteListenerHolder {
    public final Object lock = new Object();
    public CompleteListener listener;

    public CompleteListenerHolder(CompleteListener listener) {
        this.listener = listener;
    }
}
