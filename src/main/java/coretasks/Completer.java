package coretasks;

/**
 * Told when a task has failed.
 */
public interface Completer {
    void onFailure(Exception exception);
}
