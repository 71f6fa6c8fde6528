package drive.api;

import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * An async task to upload a file to Drive.
 * <p>
 * The file contents are read from an input stream and stored as a JPEG
 * image with the given name under the given parent.
 * </p>
 */
public final class UploadFile implements Callable<File> {
  public final DriveClient driveService;
  public final String parentId;
  public final String mimeType;
  public final String fileName;
  public final InputStream content;

  public UploadFile(
      DriveClient driveService, String parentId, String fileName, InputStream stream) {
    this.driveService = driveService;
    this.parentId = parentId;
    // The MIME type is fixed; the stream's bytes are never inspected.
    this.mimeType = "image/jpeg";
    this.fileName = fileName;
    this.content = stream;
  }

  @Override
  public File call() throws IOException {
    File metadata = new File()
                      .setParents(Collections.singletonList(parentId))
                      .setMimeType(mimeType)
                      .setName(fileName);
    // The stream is read only while execute runs, so it must stay open until call returns.
    InputStreamContent mediaContent = new InputStreamContent(mimeType, content);

    File fileResult = driveService.drive.files().create(metadata, mediaContent).execute();

    // A null response is turned into an IOException, so callers always get either a file or an
    // exception.
    if (fileResult == null) {
      throw new IOException("Null result when requesting file creation.");
    }
    return fileResult;
  }
}
