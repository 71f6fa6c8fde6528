package app.sync.drive;

import drive.api.SyncNotifier;

import java.util.List;

public final class UploadResultsCollector implements h6.a_2 {
    public final DriveSyncAdapter sync;

    public UploadResultsCollector(DriveSyncAdapter sync) {
        this.sync = sync;
    }

    @Override
    public final Object h(h6.i_2 task) throws Exception {
        final List<h6.i_2> aggregated = (List<h6.i_2>) task.o();
        for (h6.i_2 itemTask : aggregated) {
            if (!itemTask.s()) {
                final Exception failure = itemTask.n();
                String errorMessage = SyncNotifier.errorMessage(sync.getContext(), failure);
                sync.broadcastExceptionRetry(errorMessage, failure, null);
                if (failure != null) {
                    throw failure;
                }
                throw new RuntimeException("unexpected error when uploading files");
            }
        }
        return h6.l_2.e(null);
    }
}
