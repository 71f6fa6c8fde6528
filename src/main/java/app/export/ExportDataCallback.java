/*
 * Receives the loaded entries and starts a TextExportTask with them, the fragment's current
 * activity and the stored callback.
 */
package app.export;

import app.crypto.Callback;
import app.settings.export.TextExportTask;

import java.util.List;

/*
 * Starts the text export task for the given list.
 */
public final class ExportDataCallback implements Callback {

    public final Callback callback;
    public final ExportSettingsFragment fragment;

    public ExportDataCallback(ExportSettingsFragment fragment, Callback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void onResult(Object result) {
        // A result that is not a List throws ClassCastException here.
        List entries = (List) result;
        new TextExportTask(this.callback, this.fragment.getActivity(), entries).execute();
    }
}
