/*
 * Ignores its input task and looks up the images folder under this folder's id, running
 * FindImagesFolder on the Drive client's executor with the space query from spacesFor. The
 * lookup's task then continues with UploadFilesContinuation, which gets the same adapter, client,
 * folder and set of names.
 */
package app.sync.drive;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import drive.api.DriveClient;
import drive.api.FindImagesFolder;

import java.util.Set;

public final class FolderLookupContinuation implements SuccessContinuation {
    public final DriveSyncAdapter sync;
    public final DriveClient repository;
    public final com.google.api.services.drive.model.File folder;
    public final Set<String> uploadedNames;

    public FolderLookupContinuation(DriveSyncAdapter sync, DriveClient repository, com.google.api.services.drive.model.File folder, Set<String> uploadedNames) {
        this.sync = sync;
        this.repository = repository;
        this.folder = folder;
        this.uploadedNames = uploadedNames;
    }

    @Override
    public final Task then(Object task) {
        final String folderId = this.folder.getId();
        final String query = this.repository.spacesFor(this.repository.useDriveSpace);
        // continueWithTask runs the next step whether the lookup succeeds or fails, so
        // UploadFilesContinuation also sees a failed lookup.
        return Tasks.call(this.repository.executor, new FindImagesFolder(this.repository, query, folderId))
                .continueWithTask(new UploadFilesContinuation(this.sync, this.repository, this.folder, this.uploadedNames));
    }
}
