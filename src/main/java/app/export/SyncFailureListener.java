package app.export;

import com.google.android.gms.tasks.OnCanceledListener;
import android.app.Activity;
import android.widget.Toast;

import mirario.diary.journal.R;

public final class SyncFailureListener implements OnCanceledListener {

    public final DeleteSyncClickListener owner;

    public SyncFailureListener(DeleteSyncClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCanceled() {
        // The toast is posted to the UI thread. Once the user has left the sync settings, the
        // fragment has no activity and nothing is shown.
        Activity activity = owner.fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(owner.context, R.string.sync_no_file,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
