package drive.api;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.List;

/**
 * Continues the lookup of the app data folder: deletes every copy of the sync file in it. The
 * resulting task is cancelled when there is no sync file, and fails when a step fails.
 */
public final class DriveContinuation implements Continuation<File, Task<Void>> {
  public final DriveClient driveClient;
  public final Task<File> folderTask;

  public DriveContinuation(DriveClient driveClient, Task<File> folderTask) {
    this.driveClient = driveClient;
    this.folderTask = folderTask;
  }

  @Override
  public Task<Void> then(@NonNull Task<File> task) {
    // findSyncFile reads the folder from the finished task and throws if the lookup failed.
    return driveClient.findSyncFile(folderTask).onSuccessTask(this::deleteFiles);
  }

  public Task<Void> deleteFiles(Object result) {
    List<File> files = ((FileList) result).getFiles();
    if (files.isEmpty()) {
      return Tasks.forCanceled();
    }
    List<Task<Void>> deletes = new ArrayList<>();
    for (File file : files) {
      deletes.add(driveClient.deleteFile(file));
    }
    return Tasks.whenAll(deletes);
  }
}
