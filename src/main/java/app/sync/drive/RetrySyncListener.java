/*
 * Ends the run after the upload made when the listing's first entry is null, broadcasting done
 * with no counts and the run's forceSync flag.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnSuccessListener;
public final class RetrySyncListener implements OnSuccessListener<Object> {
    public final DriveListListener listener;

    public RetrySyncListener(DriveListListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object result) {
        DriveSyncAdapter.broadcastSyncDone(this.listener.parent.sync, null, this.listener.parent.forceSync);
    }
}
