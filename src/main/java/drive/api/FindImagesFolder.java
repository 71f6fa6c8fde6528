/*
 * Searches the given spaces for non-trashed folders named "images" directly under parentId and
 * returns the matching page, ordered by creation time.
 */
package drive.api;

import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class FindImagesFolder implements Callable<FileList> {
  public final DriveClient driveService;
  public final String spaces;
  public final String parentId;
  public final String folderName;


  public FindImagesFolder (DriveClient driveService,String spaces,
                                   String parentId) {
    this.driveService = driveService;
    this.spaces = spaces;
    this.parentId = parentId;
    this.folderName = "images";
  }

  @Override
  public FileList call() throws IOException {
    // The query can match zero or several folders. Ordering by createdTime puts the oldest first,
    // so a caller taking the first entry gets a stable choice when duplicates exist.
    return driveService.drive.files().list().setSpaces(spaces).setQ(String
            .format("'%s' in parents and mimeType = 'application/vnd.google-apps.folder' and name = '%s' and trashed = false",
                    parentId, folderName)).setOrderBy("createdTime").execute();
  }
}
