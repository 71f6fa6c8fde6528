/*
 * Continuation over the result of whenAllComplete that checks each upload task in order. At the
 * first unsuccessful one it broadcasts a retryable error and throws that task's exception, or a
 * RuntimeException when there is none, so the chain fails; when all succeeded it returns a
 * completed task with a null result.
 */
package app.sync.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import drive.api.SyncNotifier;

import java.util.List;

public final class UploadResultsCollector implements Continuation {
    public final DriveSyncAdapter sync;

    public UploadResultsCollector(DriveSyncAdapter sync) {
        this.sync = sync;
    }

    @Override
    public final Object then(Task task) throws Exception {
        final List<Task> aggregated = (List<Task>) task.getResult();
        for (Task itemTask : aggregated) {
            if (!itemTask.isSuccessful()) {
                final Exception failure = itemTask.getException();
                String errorMessage = SyncNotifier.errorMessage(sync.getContext(), failure);
                sync.broadcastExceptionRetry(errorMessage, failure, null);
                if (failure != null) {
                    throw failure;
                }
                // A cancelled task has no exception, which is the case this line covers.
                throw new RuntimeException("unexpected error when uploading files");
            }
        }
        return Tasks.forResult(null);
    }
}
