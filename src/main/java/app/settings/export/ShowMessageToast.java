/*
 * Runnable that shows a caller-supplied message as a long toast in the stored context; both are
 * fixed at construction.
 */
package app.settings.export;

import android.content.Context;
import android.widget.Toast;

public final class ShowMessageToast implements Runnable {
    public final String message;
    public final Context context;

    public ShowMessageToast(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(this.context, this.message, Toast.LENGTH_LONG).show();
    }
}
