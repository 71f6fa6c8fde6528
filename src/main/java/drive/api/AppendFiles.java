package drive.api;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.List;

/**
 * Appends the list of files to the next task's results.
 * <p>
 * The two task's results must be file lists.
 * </p>
 */
public final class AppendFiles
    implements Continuation<List<File>, Task<List<File>>> {

  public final FileList fileList;
  public final Task<List<File>> next;

  public AppendFiles(FileList fileList, Task<List<File>> next) {
    this.fileList = fileList;
    this.next = next;
  }

  @Override
  public Task<List<File>> then(@NonNull Task<List<File>> task) {
    // This page's files come first, then the later pages, so page order is kept. next has already
    // completed here; getResult throws if it failed.
    List<File> result = new ArrayList<File>(fileList.getFiles());
    result.addAll(next.getResult());
    return Tasks.forResult(result);
  }
}
