/*
 * Runnable that shows a long toast with the given message and context; it is posted to the UI
 * thread after an export finishes.
 */
package app.export;

import android.content.Context;
import android.widget.Toast;

public final class ShowMessageToast implements Runnable {

    public final Context context;
    public final String message;

    public ShowMessageToast(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
