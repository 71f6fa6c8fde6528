/*
 * Final step of a merge sync: once local data has been uploaded again, it shows the sync-completed
 * progress message and broadcasts done with the SyncCounts from applyRemoteData and the forceSync
 * flag read by FileUploadListener.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnSuccessListener;
import android.content.Context;

import mirario.diary.journal.R;

public final class UploadSuccessListener implements OnSuccessListener {
    public final FileUploadListener listener;
    public final DriveSyncAdapter.SyncCounts state;
    public final boolean retry;

    public UploadSuccessListener(FileUploadListener listener, DriveSyncAdapter.SyncCounts state, boolean retry) {
        this.listener = listener;
        this.state = state;
        this.retry = retry;
    }

    @Override
    public final void onSuccess(Object result) {
        final Context context = listener.parent.listener.parent.sync.getContext();
        final String doneMessage = context.getString(R.string.sync_completed);
        listener.parent.listener.parent.sync.notifyProgress(doneMessage);
        DriveSyncAdapter.broadcastSyncDone(listener.parent.listener.parent.sync, state, retry);
    }
}
