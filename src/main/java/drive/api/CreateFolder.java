/*
 * Builds a Drive folder named "images" under the given parent and creates it with one blocking
 * request when call runs, returning the created File.
 */
package drive.api;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

public final class CreateFolder implements Callable<File> {
  public final DriveClient driveService;
  public final String parentId;
  public final String folderName;

  public CreateFolder(DriveClient driveService, String parentId) {
    this.driveService = driveService;
    this.parentId = parentId;
    this.folderName = "images";
  }

  @Override
  public File call() throws IOException {
    // The Drive folder MIME type is what makes the new item a folder rather than a plain file; the
    // parent list holds only parentId.
    File metadata = new File()
                    .setParents(Collections.singletonList(parentId))
                    .setMimeType("application/vnd.google-apps.folder")
                    .setName(folderName);

    // execute() blocks on the HTTP request, so call must not run on the main thread. A null result
    // becomes an IOException, so callers see one failure path.
    File file = driveService.drive.files().create(metadata).execute();
    if (file == null) {
      throw new IOException("Null result when requesting file creation.");
    }

    return file;
  }
}
