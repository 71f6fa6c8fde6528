package app.sync.drive;

import android.content.Context;

import mirario.diary.journal.R;

import drive.api.SyncNotifier;

public final class UploadProgressListener implements h6.f_2<com.google.api.services.drive.model.File> {
    public final DriveSyncAdapter sync;
    public final int index;
    public final java.io.File[] files;

    public UploadProgressListener(DriveSyncAdapter sync, int index, java.io.File[] files) {
        this.sync = sync;
        this.index = index;
        this.files = files;
    }

    @Override
    public final void b(com.google.api.services.drive.model.File i) {
        final Context context = sync.getContext();
        if (context != null) {
            String message = context.getString(R.string.uploading_images) + "(" + this.index + "/" + this.files.length + ")";
            SyncNotifier.showProgress(context, message, sync.locallyTriggered);
        }
    }
}
