/*
 * Makes two blocking requests for one file id: a metadata get for the file name, then a media
 * download that is unzipped so its first entry's text can be read. The result pairs the name with
 * that text.
 */
package drive.api;

import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.zip.ZipInputStream;

/**
 * Downloads a zipped file and reads its first entry as text.
 * <p>
 * Returns the name of the downloaded file and the entry's content.
 * </p>
 */
public final class ReadZippedFile implements Callable<Pair<String, String>> {
  public final DriveClient driveService;
  public final String fileId;

  public ReadZippedFile(DriveClient driveService, String fileId) {
    this.driveService = driveService;
    this.fileId = fileId;
  }

  @Override
  public Pair<String, String> call() throws IOException {
    String fileName = driveService.drive.files().get(fileId).execute().getName();

    StringBuilder debug = new StringBuilder();
    // Try-with-resources closes the zip stream and the download stream on return or on failure. A
    // read error escapes as an IOException instead of the DriveException below.
    try (InputStream is = driveService.drive.files().get(fileId)
            .executeMediaAsInputStream();
         ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is))) {
      debug.append("code: o");
      StringBuilder content = new StringBuilder();
      // Only the first entry is read; any later entries are ignored.
      if (zis.getNextEntry() != null) {
        debug.append(",e");
        BufferedReader reader = new BufferedReader(new InputStreamReader(zis));
        String line;
        while ((line = reader.readLine()) != null) {
          // readLine strips line terminators, so the lines are joined with no separator, for
          // example "a\nb" becomes "ab".
          content.append(line);
        }
        return Pair.create(fileName, content.toString());
      }
    }
    // Reached only when the archive yields no entry.
    throw new DriveException("unable to read file, debug: " + debug.toString());
  }
}
