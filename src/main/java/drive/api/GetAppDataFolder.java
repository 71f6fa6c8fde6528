package drive.api;

import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Returns a {@link File} object representing the instance's owner's app data folder.
 */
public final class GetAppDataFolder implements Callable<File> {
  public final DriveClient driveService;

  public GetAppDataFolder(DriveClient driveService) {
    this.driveService = driveService;
  }

  @Override
  public File call() throws IOException {
    // "appDataFolder" is the Drive alias for the app's hidden data folder, so no id lookup is
    // needed first.
    return driveService.drive.files().get("appDataFolder").execute();
  }
}
