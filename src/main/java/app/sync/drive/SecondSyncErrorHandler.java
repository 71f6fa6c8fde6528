package app.sync.drive;

import com.google.android.gms.tasks.OnFailureListener;
import logging.Logger;

public final class SecondSyncErrorHandler implements OnFailureListener {
    public final DriveDataListener listener;

    public SecondSyncErrorHandler(DriveDataListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(Exception e) {
        Logger.error(e, "second time sync");
        DriveSyncAdapter.handleQuotaException(this.listener.listener.parent.sync, e);
    }
}
