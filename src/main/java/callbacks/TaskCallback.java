package callbacks;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import app.sync.drive.DriveSyncAdapter;

import mirario.diary.journal.sync.provider.DataContract.JournalEntriesColumns;

/**
 * A step of the Drive sync that runs when a task has ended and passes the task on unchanged. The
 * kind names the step.
 */
public final class TaskCallback implements Continuation<Object, Task<Object>> {

    /** The pictures have been downloaded: open journal pages reload to show them. */
    public static final int PICTURES_DOWNLOADED = 5;

    public final DriveSyncAdapter sync;
    public final int kind;

    public TaskCallback(DriveSyncAdapter sync, int kind) {
        this.sync = sync;
        this.kind = kind;
    }

    @Override
    public Task<Object> then(@NonNull Task<Object> task) {
        if (kind == PICTURES_DOWNLOADED && task.isSuccessful()) {
            sync.resolver.notifyChange(JournalEntriesColumns.CONTENT_URI, null, false);
        }
        return task;
    }
}
