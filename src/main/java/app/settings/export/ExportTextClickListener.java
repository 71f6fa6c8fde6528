/*
 * Opens the date range dialog for a text export when a preference is clicked, passing the
 * preference key to the dialog and the settings fragment as its target.
 */
package app.settings.export;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import app.export.ui.ExportDateRangeFragment;

public final class ExportTextClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public ExportTextClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // Only the export_text key is logged, though the dialog opens for any key this listener is
        // attached to.
        if (key.equals("export_text")) {
            fragment.logEvent("EXPORT_TEXT_CLICK");
        }
        FragmentManager fragmentManager = fragment
                .getFragmentManager();
        // An existing dialog under the tag is reused, and the isAdded check below keeps a second
        // tap from showing it twice.
        ExportDateRangeFragment dialog = (ExportDateRangeFragment) fragmentManager
                .findFragmentByTag("export_text_dialog_frag_name");
        if (dialog == null) {
            dialog = new ExportDateRangeFragment();
        }
        dialog.setTargetFragment(fragment, -1);
        Bundle args = new Bundle();
        args.putString("key", key);
        dialog.setArguments(args);
        if (!dialog.isAdded()) {
            dialog.show(fragmentManager, "export_text_dialog_frag_name");
        }
        return true;
    }
}
