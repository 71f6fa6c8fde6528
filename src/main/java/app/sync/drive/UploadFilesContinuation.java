package app.sync.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.List;
import java.util.Set;

import drive.api.CreateFolder;
import drive.api.DriveClient;

/**
 * Continues the lookup of the images folder: uploads the pictures into it, after creating it in
 * the app data folder when it is not there yet.
 */
public final class UploadFilesContinuation implements Continuation {
    public final DriveSyncAdapter sync;
    public final DriveClient repository;
    public final File folder;
    public final Set<String> uploadedNames;

    public UploadFilesContinuation(DriveSyncAdapter sync, DriveClient repository, File folder, Set<String> uploadedNames) {
        this.sync = sync;
        this.repository = repository;
        this.folder = folder;
        this.uploadedNames = uploadedNames;
    }

    @Override
    public final Object then(Task task) {
        final List<File> folders = ((FileList) task.getResult()).getFiles();
        if (!folders.isEmpty()) {
            return DriveSyncAdapter.uploadImages(sync, repository, folders.get(0), uploadedNames);
        }
        return Tasks.call(repository.executor, new CreateFolder(repository, folder.getId()))
                .onSuccessTask(created -> DriveSyncAdapter.uploadImages(sync, repository, created, uploadedNames));
    }
}
