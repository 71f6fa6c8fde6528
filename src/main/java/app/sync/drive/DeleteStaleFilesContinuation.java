package app.sync.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * After the pictures were uploaded, deletes the pictures on Drive that no entry refers to any
 * more. A failed upload is passed on unchanged and deletes nothing.
 */
public final class DeleteStaleFilesContinuation implements Continuation {
    public final LocalFilesUploadTask upload;
    public final Set<File> staleFiles;

    public DeleteStaleFilesContinuation(LocalFilesUploadTask upload, Set<File> staleFiles) {
        this.upload = upload;
        this.staleFiles = staleFiles;
    }

    @Override
    public final Object then(Task task) {
        if (!task.isSuccessful()) {
            return task;
        }
        final List<Task<Void>> deletes = new ArrayList<>();
        for (File file : staleFiles) {
            deletes.add(upload.repository.deleteFile(file));
        }
        return Tasks.whenAll(deletes);
    }
}
