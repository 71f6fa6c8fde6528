/*
 * Runnable that shows the generic error toast, reading the context from the fragment only when it
 * runs rather than when it is posted.
 */
package app.export;

import android.content.Context;
import android.widget.Toast;

import mirario.diary.journal.R;

public final class ShowErrorToastFromFragment implements Runnable {

    public final ExportSettingsFragment fragment;

    public ShowErrorToastFromFragment(ExportSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Context context = fragment.getContext();
        Toast.makeText(context, R.string.generic_exception, Toast.LENGTH_LONG).show();
    }
}
