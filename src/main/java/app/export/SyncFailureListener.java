package app.export;

import com.google.android.gms.tasks.OnCanceledListener;
import android.widget.Toast;

import mirario.diary.journal.R;

public final class SyncFailureListener implements OnCanceledListener {

    public final DeleteSyncClickListener owner;

    public SyncFailureListener(DeleteSyncClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        // getActivity() must still be non-null when this fires; the toast is posted to the UI
        // thread.
        owner.fragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(owner.context, R.string.sync_no_file,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
}
