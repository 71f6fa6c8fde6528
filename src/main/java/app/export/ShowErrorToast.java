/*
 * Runnable that shows the generic error toast with the given context, for posting to the UI thread
 * from background callbacks.
 */
package app.export;

import android.content.Context;
import android.widget.Toast;

import mirario.diary.journal.R;

public final class ShowErrorToast implements Runnable {

    public final Context context;

    public ShowErrorToast(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Toast.makeText(context, R.string.generic_exception, Toast.LENGTH_LONG).show();
    }
}
