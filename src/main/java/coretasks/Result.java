package coretasks;

/**
 * The outcome of a task: the exception it failed with, or null. Read and written under lock.
 */
public final class Result {
    public final Object lock = new Object();
    public Exception exception;
}
