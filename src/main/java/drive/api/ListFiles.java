/*
 * Fetches one page of child items of folderId, excluding folders, from the client's current
 * spaces. DriveClient.listFiles calls it repeatedly, passing each page's nextPageToken, until no
 * token is returned.
 */
package drive.api;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.concurrent.Callable;

/** Lists one page of the non-folder files under the given parent. */
public final class ListFiles implements Callable<FileList> {
  public final DriveClient driveService;
  public final String folderId;
  public final String pageToken;

  public ListFiles(DriveClient driveService, String folderId, String pageToken) {
    this.driveService = driveService;
    this.folderId = folderId;
    this.pageToken = pageToken;
  }

  @Override
  public FileList call() throws IOException {
    // The fields mask limits each file to four properties and keeps nextPageToken, which listFiles
    // needs to decide whether to fetch another page.
    Drive.Files.List request = driveService.drive.files().list()
            .setSpaces(driveService.spacesFor(driveService.useDriveSpace))
            .setFields("files(createdTime,id,name,size),nextPageToken")
            .setQ(String.format("'%s' in parents and mimeType != 'application/vnd.google-apps.folder'", folderId));
    request.setPageSize(1000);
    // A null token requests the first page; otherwise the listing resumes where the previous page
    // stopped.
    if (pageToken != null) {
      request.setPageToken(pageToken);
    }
    return request.execute();
  }
}
