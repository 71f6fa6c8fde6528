/*
 * Deletes one Drive file by the id of the given File, blocking until the request finishes; the
 * Void result is whatever execute returns.
 */
package drive.api;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class DeleteFile implements Callable<Void> {
  public final DriveClient driveService;
  public final File file;

  public DeleteFile(DriveClient driveService, File file) {
    this.driveService = driveService;
    this.file = file;
  }

  @Override
  public Void call() throws IOException {
    return driveService.drive.files().delete(file.getId()).execute();
  }
}
