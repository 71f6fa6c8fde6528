package drive.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.sync.drive.DriveSyncAdapter;

import mirario.diary.journal.R;

/**
 * Continues the lookup of the images folder on Drive: downloads the named pictures from it into
 * the app's images directory. Without an images folder there is nothing to download.
 */
public final class DownloadImages implements Continuation<FileList, Task<Void>> {
  public final DriveClient driveClient;
  public final Set<String> names;
  public final Context context;
  public final DriveSyncAdapter.SyncCounts syncCounts;
  public final boolean triggeredLocally;

  public DownloadImages(DriveClient driveClient, Set<String> names, Context context,
                        DriveSyncAdapter.SyncCounts syncCounts, boolean triggeredLocally) {
    this.driveClient = driveClient;
    this.names = names;
    this.context = context;
    this.syncCounts = syncCounts;
    this.triggeredLocally = triggeredLocally;
  }

  @Override
  public Task<Void> then(@NonNull Task<FileList> task) {
    List<File> folders = task.getResult().getFiles();
    if (folders.isEmpty()) {
      return Tasks.forResult(null);
    }
    // The oldest folder of that name is the one uploads go to.
    return driveClient.listFiles(folders.get(0).getId(), null).continueWith(driveClient.executor, this::download);
  }

  /**
   * Copies each wanted picture once, through a partial file, so an interrupted download is not
   * taken for a picture. Each picture counts as a change that the journal shows.
   */
  public Void download(Task<List<File>> task) throws IOException {
    java.io.File dir = context.getDir("images", Context.MODE_PRIVATE);
    Set<String> pending = new HashSet<>(names);
    List<File> wanted = new ArrayList<>();
    for (File file : task.getResult()) {
      if (pending.remove(file.getName())) {
        wanted.add(file);
      }
    }
    for (int i = 0; i < wanted.size(); i++) {
      File file = wanted.get(i);
      SyncUtils.postProgress(context, context.getString(R.string.downloading_images) + "(" + (i + 1) + "/" + wanted.size() + ")", triggeredLocally);
      java.io.File part = new java.io.File(dir, file.getName() + ".part");
      try (InputStream in = new DownloadFile(driveClient, file.getId()).call();
           OutputStream out = new FileOutputStream(part)) {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
        }
      }
      if (!part.renameTo(new java.io.File(dir, file.getName()))) {
        throw new IOException("could not store " + file.getName());
      }
      syncCounts.entryUpdates++;
    }
    return null;
  }
}
