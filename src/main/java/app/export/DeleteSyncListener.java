package app.export;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.app.Activity;
import android.widget.Toast;

import mirario.diary.journal.R;

public final class DeleteSyncListener implements OnCompleteListener<Void> {
    public final DeleteSyncClickListener owner;

    public DeleteSyncListener(DeleteSyncClickListener owner) {this.owner = owner;}

    @Override
    public void onComplete(Task<Void> task) {
        // A successful task shows the deleted toast. If it neither succeeded nor was cancelled, the
        // generic error shows. If it was cancelled, no toast shows.
        // Toasts are posted to the UI thread. Once the user has left the sync settings, the
        // fragment has no activity and nothing is shown.
        Activity activity = owner.fragment.getActivity();
        if (activity == null) {
            return;
        }
        if (task.isSuccessful()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(owner.context, R.string.sync_file_deleted,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else if (!task.isCanceled()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(owner.context,
                            R.string.generic_exception, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
