/*
 * Runnable that shows the generic error message as a long toast in the stored context each time it
 * runs.
 */
package app.settings.export;

import android.content.Context;
import android.widget.Toast;

import mirario.diary.journal.R;

public final class ShowGenericErrorToast implements Runnable {
    public final Context context;

    public ShowGenericErrorToast(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        Toast.makeText(this.context, R.string.generic_exception, Toast.LENGTH_LONG).show();
    }
}
