/*
 * Ends a fresh-start run once local data has been uploaded, broadcasting done with no counts,
 * since nothing remote was merged, and the forceSync flag.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnSuccessListener;
public final class SecondSyncSuccessListener implements OnSuccessListener<Object> {
    public final DriveDataListener listener;

    public SecondSyncSuccessListener(DriveDataListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object result) {
        DriveSyncAdapter.broadcastSyncDone(this.listener.listener.parent.sync, null, this.listener.listener.parent.forceSync);
    }
}
