package coretasks;

/**
 * The listener a task tells when it fails. It is set and read under lock, and null once removed.
 */
public final class CompletionHolder {
    public final Object lock = new Object();
    public Completer failureListener;

    public CompletionHolder(Completer failureListener) {
        this.failureListener = failureListener;
    }
}
