/*
 * Shows a long toast made of the restore error text followed directly by the message, with no
 * separator, using the fragment's context and strings.
 */
package app.export;

import android.widget.Toast;

import mirario.diary.journal.R;

/*
 * Shows a toast about a restore error
 */
public final class RestoreErrorToast implements Runnable {
    public final SyncSettingsFragment fragment;
    public final String message;

    public RestoreErrorToast(SyncSettingsFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(this.fragment.getContext(),
                this.fragment.getString(R.string.toast_restore_error) + this.message, Toast.LENGTH_LONG).show();
    }
}
