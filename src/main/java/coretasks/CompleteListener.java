package coretasks;

/**
 * Told when a task has ended, however it ended.
 */
public interface CompleteListener {
    void onComplete(Result result);
}
