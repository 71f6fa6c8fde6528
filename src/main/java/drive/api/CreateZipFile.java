/*
 * Creates a zip-typed Drive file named fileName under parentId with one blocking request and
 * returns the created File, whose id can later receive content.
 */
package drive.api;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

/** Creates a new empty zip file in the given parent folder. */
public final class CreateZipFile implements Callable<File> {
  public final DriveClient driveService;
  public final String parentId;
  public final String mimeType;
  public final String fileName;

  public CreateZipFile(DriveClient driveService, String parentId, String fileName) {
    this.driveService = driveService;
    this.parentId = parentId;
    // The MIME type is fixed here; the constructor takes no type argument.
    this.mimeType = "application/zip";
    this.fileName = fileName;
  }

  @Override
  public File call() throws IOException {
    File metadata = new File()
            .setParents(Collections.singletonList(parentId))
            .setMimeType(mimeType)
            .setName(fileName);

    // Only metadata is sent, with no media content, which is why the file starts empty. A null
    // response is turned into an IOException below.
    File fileResult = driveService.drive.files().create(metadata).execute();

    if (fileResult == null) {
      throw new IOException("Null result when requesting file creation.");
    }
    return fileResult;
  }
}
