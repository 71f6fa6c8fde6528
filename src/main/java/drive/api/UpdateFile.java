package drive.api;

import com.google.api.client.http.InputStreamContent;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * An async task that overwrites an existing file on Drive with contents read
 * from a {@link InputStream}.
 * <p>
 * The file's name is updated as well.
 * </p>
 */
public final class UpdateFile implements Callable<File> {
  public final DriveClient driveService;
  public final String fileName;
  public final String mimeType;
  public final InputStream content;
  public final String fileId;

  public UpdateFile(DriveClient driveService, String fileName, String mimeType,
                    InputStream content, String fileId) {
    this.driveService = driveService;
    this.fileName = fileName;
    this.mimeType = mimeType;
    this.content = content;
    this.fileId = fileId;
  }

  @Override
  public File call() throws IOException {
    // Create a File containing any metadata changes.
    File metadata = new File().setName(fileName);

    InputStreamContent mediaContent = new InputStreamContent(mimeType, content);

    // Update the metadata and content of the file.
    File fileResult = driveService.drive.files().update(fileId, metadata, mediaContent).execute();
    fileResult.getName();
    fileResult.getSize();

    return fileResult;
  }
}
