/*
 * Syncs the local image directory with a Drive folder, given the folder's current file list as the
 * previous result. It first cleans the remote list, deleting empty files and later duplicates by
 * name, and records each remote name. Local files are then listed through RemoteNameFilter built
 * from those names, and each is uploaded on the Drive client's executor while
 * UploadProgressListener reports progress. When every upload has completed, UploadResultsCollector
 * turns a failure into an exception, UploadFailureHandler reports it, and
 * DeleteStaleFilesContinuation gets the remote files whose names are not in skipNames.
 */
package app.sync.drive;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import logging.Logger;

import drive.api.DriveClient;
import drive.api.UploadFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class LocalFilesUploadTask implements Continuation {
    public final DriveSyncAdapter sync;
    public final DriveClient repository;
    public final Set<String> skipNames;
    public final File localDir;
    public final com.google.api.services.drive.model.File driveFile;

    public LocalFilesUploadTask(DriveSyncAdapter sync,
                                DriveClient repository,
                                Set<String> skipNames,
                                File localDir,
                                com.google.api.services.drive.model.File driveFile) {
        this.sync = sync;
        this.repository = repository;
        this.skipNames = skipNames;
        this.localDir = localDir;
        this.driveFile = driveFile;
    }

    @Override
    public final Object then(Task task) {
        final List<com.google.api.services.drive.model.File> files = (List<com.google.api.services.drive.model.File>) task.getResult();
        // previously uploaded file names
        final Set<String> fileNames = new HashSet<>();
        final Set<String> uniqueFileNames = new HashSet<>();
        // Files handed to the stale-file step; zero-size and duplicate files deleted here are left
        // out.
        final Set<com.google.api.services.drive.model.File> filteredRemoteFiles = new HashSet<>();
        // verify file size
        for (com.google.api.services.drive.model.File f: files) {
            final String name = f.getName();
            // Names are recorded before any deletion, so a deleted empty or duplicate file still
            // counts as present for the local filter.
            fileNames.add(name);
            try {
                // A null size is not treated as empty; only a reported size of zero leads to
                // deletion.
                if (f.getSize() != null && f.getSize() == 0) {
                    // The delete task is not awaited; the loop moves on at once.
                    repository.deleteFile(f);
                    continue;
                }
                // The first file seen with a name is kept and each later one with that name is
                // deleted, in listing order.
                if (uniqueFileNames.contains(f.getName())) {
                    repository.deleteFile(f);
                    continue;
                }

                uniqueFileNames.add(f.getName());
            } catch (Exception e) {
                Logger.error(e, "exception delete 0 byte files");
            }
            if (!this.skipNames.contains(name)) {
                filteredRemoteFiles.add(f);
            }
        }

        // upload images in the journal folder
        final RemoteNameFilter filter = new RemoteNameFilter(fileNames);
        java.io.File[] localFilesArray;
        if (this.localDir.exists()) {
            localFilesArray = this.localDir.listFiles(filter);
        } else {
            // A missing directory gives no uploads; whenAllComplete on an empty list completes at
            // once, so the chain still reaches the stale-file step.
            localFilesArray = new java.io.File[0];
        }
        // upload remaining files
        final List<Task<?>> uploadTasks = new ArrayList<>();
        int index = 0;
        while (index < localFilesArray.length) {
            final java.io.File localFile = localFilesArray[index];
            // The index is incremented before the listener receives it, so progress is 1-based:
            // with three files the listeners report 1/3, 2/3 and 3/3, in the order the uploads
            // finish.
            index++;
            final FileInputStream stream;
            try {
                stream = new FileInputStream(localFile);
            } catch (FileNotFoundException e) {
                Logger.warn(e, "File not found %s", localFile.toString());
                // A file that cannot be opened between listing and upload fails the whole
                // continuation instead of being skipped.
                throw new RuntimeException(e);
            }
            final String folderId = this.driveFile.getId();
            final String localName = localFile.getName();
            final Task uploadTask = Tasks.call(this.repository.executor,
                    new UploadFile(this.repository, folderId, localName, stream));
            uploadTask.addOnSuccessListener(new UploadProgressListener(this.sync, index, localFilesArray));
            uploadTasks.add(uploadTask);
        }
        // whenAllComplete waits for successes and failures alike, and the last continueWithTask
        // runs the stale-file step even when the collector has failed.
        return Tasks.whenAllComplete(uploadTasks).continueWithTask(new UploadResultsCollector(sync))
                .addOnFailureListener(new UploadFailureHandler(this))
                .continueWithTask(new DeleteStaleFilesContinuation(this, filteredRemoteFiles));
    }
}
