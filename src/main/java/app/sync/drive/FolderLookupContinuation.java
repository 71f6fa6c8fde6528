package app.sync.drive;

import drive.api.DriveClient;
import drive.api.FindImagesFolder;

import java.util.Set;

public final class FolderLookupContinuation implements h6.h_2 {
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
    public final h6.i_2 e(Object task) {
        final String folderId = this.folder.getId();
        final String query = this.repository.buildQuery(this.repository.queryFilter);
        return h6.l_2.c(this.repository.executor, new FindImagesFolder(this.repository, query, folderId))
                .l(new UploadFilesContinuation(this.sync, this.repository, this.folder, this.uploadedNames));
    }
}
