package app.sync.drive;

public final class SyncCompletedListener implements h6.f_2<Object> {
    public final DriveListListener listener;

    public SyncCompletedListener(DriveListListener listener) {
        this.listener = listener;
    }

    @Override
    public final void b(Object i) {
        DriveSyncAdapter.broadcastSyncDone(this.listener.parent.sync, null, this.listener.parent.forceSync);
    }
}
