package app.sync.drive;

import logging.Logger;

public final class SecondSyncErrorHandler implements h6.e {
    public final DriveDataListener listener;

    public SecondSyncErrorHandler(DriveDataListener listener) {
        this.listener = listener;
    }

    @Override
    public final void d(Exception e) {
        Logger.error(e, "second time sync");
        DriveSyncAdapter.handleQuotaException(this.listener.listener.parent.sync, e);
    }
}
