package app.export;

import android.content.Context;

import androidx.preference.Preference;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import drive.api.DriveClient;
import drive.api.DriveContinuation;
import drive.api.GetAppDataFolder;

public final class DeleteSyncClickListener implements Preference.d_2 {

    public final SyncSettingsFragment fragment;
    public final Context context;

    public DeleteSyncClickListener(SyncSettingsFragment fragment, Context context) {

        this.fragment = fragment;
        this.context = context;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public void a(Preference preference) {
        // The click is logged before the account check, so it is counted even when signed out.
        this.fragment.logEvent("delete_sync_click");

        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.a(this.context);
        if (account != null) {
            DriveClient driveClient = DriveClient.create(this.context, account);
            // GetAppDataFolder runs on the client's executor, and DriveContinuation continues from
            // that task.
            h6.i_2 task = h6.l_2.c(driveClient.executor, new GetAppDataFolder(driveClient));
            h6.i_2 completion = task.l(new DriveContinuation(driveClient, task));
            // DeleteSyncListener and SyncFailureListener are both attached to the final task, and
            // each posts its own toast.
            completion.d(new DeleteSyncListener(this))
                    .a(new SyncFailureListener(this));
        } else {
            // With no account, nothing is sent to Drive and only the not-signed-in toast shows.
            this.fragment.getActivity().runOnUiThread(new NotSignedInToast(this));
        }
    }
}
