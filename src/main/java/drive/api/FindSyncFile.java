/*
 * Searches the given spaces for non-trashed files named "dailydiary_sync.json.zip" directly under
 * parentId. DriveClient.findSyncFile runs it on its executor, with spaces derived from
 * useDriveSpace.
 */
package drive.api;

import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.concurrent.Callable;

public final class FindSyncFile implements Callable<FileList> {
  public final DriveClient driveService;
  public final String spaces;
  public final String parentId;
  public final String fileName;


  public FindSyncFile(DriveClient driveService,String spaces, String parentId) {
    this.driveService = driveService;
    this.spaces = spaces;
    this.parentId = parentId;
    this.fileName = "dailydiary_sync.json.zip";

  }

  @Override
  public FileList call() throws IOException {
    // Unlike the folder search, there is no MIME filter, so any item with this name matches.
    // Results come oldest first by createdTime.
    return driveService.drive.files().list().setSpaces(spaces).setQ(String
            .format("'%s' in parents and name = '%s' and trashed = false",
                    parentId, fileName)).setOrderBy("createdTime").execute();
  }

}
