package drive.api;

import android.accounts.Account;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.Preconditions;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A wrapper around a Drive client.
 * <p>
 * Most operations deal with {@link File} objects, which represent Drive
 * resources and have properties such as MIME type, name, etc.
 * </p>
 * <p>
 * The {@link #create(Context, GoogleSignInAccount)} handles setting up
 * the instance for file access.
 * </p>
 * This client can be used for files both in the user's primary Drive as well
 * as within the app data folder.
 */
public final class DriveClient {
  /** An executor on which async tasks will take place. */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();

  /** The actual API client. */
  public final Drive drive;

  /**
   * Selects the space that listing and searching use: false means the app data folder, true means
   * the user's Drive.
   */
  public boolean useDriveSpace;

  public DriveClient(Drive drive) {
    this.drive = drive;
  }

  /**
   * Creates a Drive client.
   *
   * @param context A valid and authenticated context.
   * @param signInAccount The corresponding sign-in account.
   * @return The configured client.
   */
  public static DriveClient create(Context context, GoogleSignInAccount signInAccount) {

    List<String> scopes = new ArrayList<>(2);
    scopes.add("https://www.googleapis.com/auth/drive.file");
    scopes.add("https://www.googleapis.com/auth/drive.appdata");
    Preconditions.checkArgument(scopes.iterator().hasNext());

    // The credential's scope is "oauth2: " followed by the scopes joined by single spaces
    StringBuilder joinedScopes = new StringBuilder();
    Iterator<String> iterator = scopes.iterator();
    // The hasNext guard leaves the string empty for an empty list instead of starting with a
    // separator; two scopes a and b give "a b".
    if (iterator.hasNext()) {
      joinedScopes.append(iterator.next());
      while (iterator.hasNext()) {
        joinedScopes.append(' ');
        joinedScopes.append(iterator.next());
      }
    }
    GoogleAccountCredential credential = new GoogleAccountCredential(context, "oauth2: " + joinedScopes.toString());

    String accountName = signInAccount.getEmail();
    // A missing name leaves null instead of building an Account; the Account constructor rejects
    // an empty name.
    Account account = accountName == null ? null : new Account(accountName, "com.google");
    credential.setSelectedAccount(account);

    Drive googleDriveService = new Drive
        .Builder(new NetHttpTransport(), new GsonFactory(), credential)
        .setApplicationName("Daily Diary 1.4.0")
        // The system property drive.root_url points the client at another Drive server.
        .setRootUrl(System.getProperty("drive.root_url", Drive.DEFAULT_ROOT_URL))
        .build();

    DriveClient client = new DriveClient(googleDriveService);
    // New clients search only the app data folder space.
    client.useDriveSpace = false;

    return client;
  }

  public Task<Void> deleteFile(File file) {
    return Tasks.call(executor, new DeleteFile(this, file));
  }

  /**
   * Lists all non-folder files associated with the given parent.
   * <p>
   * The listing is fetched page by page and there is no upper bound on the
   * number of files that may be returned (barring the amount of memory
   * available).
   * </p>
   *
   * @return A list of files.
   */
  public Task<List<File>> listFiles(final String folderId, final String pageToken) {

    // Each page that carries a next token starts the listing of the following page. Results are
    // appended back up the chain, so the first page's files come first and the whole list is held
    // in memory.
    Task<FileList> listing = Tasks.call(executor, new ListFiles(this,folderId,pageToken));

        // after the listing is complete, create new Task<List<File>, if there are more Drive files to list
        return listing.continueWithTask(new Continuation<FileList, Task<List<File>>>() {
          @Override
          public Task<List<File>> then(@NonNull Task<FileList> task) {
            final FileList fileList = task.getResult();
            String nextPageToken = fileList.getNextPageToken();
            if (nextPageToken != null) {
              // create a Task<List<File>> that will be resolved into this files result, plus the results of the yet-to-be-created task
              Task<List<File>> next = listFiles(folderId, nextPageToken);
              // append the files result to the results of the next task, and return a task that resolves to the whole result
              return next.continueWithTask(new AppendFiles(fileList, next));
            } else {
              // return a Task<List<File>> that is already resolved with the result
              List<File> files = fileList.getFiles();
              files.size();
              return Tasks.forResult(files);
            }
          }
        });
  }

  /**
   * Looks for the sync file inside the folder that the given task resolves to.
   */
  public Task findSyncFile(Task folderTask) {
    // folderTask must already have completed successfully with a File, otherwise getResult throws.
    // The returned task resolves to a FileList.
    String folderId = ((File) folderTask.getResult()).getId();
    String spaces = spacesFor(useDriveSpace);
    return Tasks.call(executor, new FindSyncFile(this, spaces, folderId));
  }

  /**
   * true maps to "drive" (the user's Drive) and false maps to "appDataFolder".
   */
  public String spacesFor(boolean useDriveSpace) {
    return useDriveSpace ? "drive" : "appDataFolder";
  }
}
