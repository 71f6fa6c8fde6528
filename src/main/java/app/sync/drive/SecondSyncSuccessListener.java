package app.sync.drive;

public final class SecondSyncSuccessListener implements h6.f_2<Object> {
    public final DriveDataListener listener;

    public SecondSyncSuccessListener(DriveDataListener listener) {
        this.listener = listener;
    }

    @Override
    public final void b(Object i) {
        DriveSyncAdapter.broadcastSyncDone(this.listener.listener.parent.sync, null, this.listener.listener.parent.forceSync);
    }
}
