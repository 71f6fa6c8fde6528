/*
 * Shows a short not-signed-in toast with the owner's context; DeleteSyncClickListener posts it
 * when no account is found.
 */
package app.export;

import android.widget.Toast;

import mirario.diary.journal.R;

public final class NotSignedInToast implements Runnable {
    public final DeleteSyncClickListener owner;

    public NotSignedInToast(DeleteSyncClickListener owner) {this.owner = owner;}

    @Override
    public void run() {
        Toast.makeText(owner.context, R.string.not_signed_in, Toast.LENGTH_SHORT).show();
    }
}
