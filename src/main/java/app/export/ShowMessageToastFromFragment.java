/*
 * Runnable that shows a long toast with the given message, reading the context from the fragment
 * only when it runs on the UI thread.
 */
package app.export;

import android.content.Context;
import android.widget.Toast;

public final class ShowMessageToastFromFragment implements Runnable {

    public final ExportSettingsFragment fragment;
    public final String message;
    public ShowMessageToastFromFragment(ExportSettingsFragment fragment, String message) {
        this.fragment = fragment;
        this.message = message;
    }

    @Override
    public void run() {
        Context context = fragment.getContext();
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
