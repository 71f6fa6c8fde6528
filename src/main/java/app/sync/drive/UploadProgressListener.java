/*
 * Reports image upload progress as each upload succeeds by appending "(index/total)" to the
 * uploading message, so the second of five files gives "(2/5)". Nothing is shown when the adapter
 * has no context.
 */
package app.sync.drive;

import com.google.android.gms.tasks.OnSuccessListener;
import android.content.Context;

import mirario.diary.journal.R;

public final class UploadProgressListener implements OnSuccessListener<com.google.api.services.drive.model.File> {
    public final DriveSyncAdapter sync;
    /**
     * 1-based position of this file, fixed when its upload was started, so messages can arrive out
     * of order.
     */
    public final int index;
    public final java.io.File[] files;

    public UploadProgressListener(DriveSyncAdapter sync, int index, java.io.File[] files) {
        this.sync = sync;
        this.index = index;
        this.files = files;
    }

    @Override
    public final void onSuccess(com.google.api.services.drive.model.File uploaded) {
        final Context context = sync.getContext();
        if (context != null) {
            String message = context.getString(R.string.uploading_images) + "(" + this.index + "/" + this.files.length + ")";
            sync.notifyProgress(message);
        }
    }
}
