package app.export;

import android.widget.Toast;

import mirario.diary.journal.R;

public final class DeleteSyncListener implements h6.d_2<Void> {
    public final DeleteSyncClickListener owner;

    public DeleteSyncListener(DeleteSyncClickListener owner) {this.owner = owner;}

    @Override
    public void i(h6.i_2<Void> task) {
        // s() true shows the deleted toast. If s() and q() are both false, the generic error
        // shows. If q() is true, no toast shows.
        if (task.s()) {
            // Toasts are posted to the UI thread, so getActivity() must still be non-null when
            // this fires.
            owner.fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(owner.context, R.string.sync_file_deleted,
                            Toast.LENGTH_SHORT).show();
                }
            });
        } else if (!task.q()) {
            owner.fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(owner.context,
                            R.string.generic_exception, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
