package app.sync.drive;

public final class RetrySyncListener implements h6.f_2<Object> {
    public final DriveListListener listener;

    public RetrySyncListener(DriveListListener listener) {
        this.listener = listener;
    }

    @Override
    public final void b(Object i) {
        DriveSyncAdapter.broadcastSyncDone(this.listener.parent.sync, null, this.listener.parent.forceSync);
    }
}
