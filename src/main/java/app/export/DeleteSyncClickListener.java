/*
 * Handles a sync-delete click. With a signed-in Google account it builds a Drive client, looks up
 * the app data folder on the client's executor and chains a DriveContinuation onto it. Completion
 * goes to DeleteSyncListener and cancellation to SyncFailureListener. Without an account, a
 * not-signed-in toast is posted to the UI thread.
 */
package app.export;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import android.content.Context;

import androidx.preference.Preference;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import drive.api.DriveClient;
import drive.api.DriveContinuation;
import drive.api.GetAppDataFolder;

public final class DeleteSyncClickListener implements Preference.OnPreferenceClickListener {

    public final SyncSettingsFragment fragment;
    public final Context context;

    public DeleteSyncClickListener(SyncSettingsFragment fragment, Context context) {

        this.fragment = fragment;
        this.context = context;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.logEvent("delete_sync_click");

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this.context);
        if (account != null) {
            DriveClient driveClient = DriveClient.create(this.context, account);
            // Tasks.call runs the folder lookup on the client's executor, not on the thread
            // handling the click.
            Task task = Tasks.call(driveClient.executor, new GetAppDataFolder(driveClient));
            Task completion = task.continueWithTask(new DriveContinuation(driveClient, task));
            // On cancellation DeleteSyncListener shows nothing, so the no-file toast from
            // SyncFailureListener is the only feedback.
            completion.addOnCompleteListener(new DeleteSyncListener(this))
                    .addOnCanceledListener(new SyncFailureListener(this));
        } else {
            this.fragment.getActivity().runOnUiThread(new NotSignedInToast(this));
        }
        return true;
    }
}
