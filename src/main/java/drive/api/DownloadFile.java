package drive.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Downloads a file from Drive.
 * <p>
 * Returns an input stream with the file's content; it is up to the caller to
 * close it.
 * </p>
 */
public final class DownloadFile implements Callable<InputStream> {
  public final DriveClient driveService;
  public final String fileId;

  public DownloadFile(DriveClient driveService, String fileId) {
    this.driveService = driveService;
    this.fileId = fileId;
  }

  @Override
  public InputStream call() throws IOException {
    // Returns the media body, not the metadata. The stream is backed by the open HTTP response, so
    // it holds the connection until it is closed.
    return driveService.drive.files().get(fileId)
       .executeMediaAsInputStream();
  }
}
