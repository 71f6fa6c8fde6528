/*
 * Handles clicks on the text and PDF export preferences. It logs an analytics event, sends users
 * without premium to the premium screen for PDF, and otherwise shows the date-range dialog with
 * the clicked preference key as its argument.
 */
package app.export;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;

import app.crypto.AppUtils;
import app.export.ui.ExportDateRangeFragment;

public final class ExportPreferenceListener implements Preference.OnPreferenceClickListener {

    public final ExportSettingsFragment fragment;
    public final FragmentActivity activity;

    public ExportPreferenceListener(ExportSettingsFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        if (key.equals("export_text")) {
            fragment.logEvent("EXPORT_TEXT_CLICK");
        } else if (key.equals("export_pdf")) {
            fragment.logEvent("EXPORT_PDF_CLICK");
            // A non-premium PDF click ends here and returns true, so no dialog is shown.
            if (!fragment.isPremium) {
                AppUtils.openPremiumScreen(activity);
                return true;
            }
        }

        FragmentManager fm = fragment.getFragmentManager();
        // A dialog already found by tag is reused, so repeated clicks don't stack dialogs; the
        // isAdded check below keeps show from running twice.
        ExportDateRangeFragment dialogFragment = (ExportDateRangeFragment) fm.findFragmentByTag("export_text_dialog_frag_name");
        if (dialogFragment == null) {
            dialogFragment = new ExportDateRangeFragment();
        }

        dialogFragment.setTargetFragment(fragment, -1);
        Bundle args = new Bundle();
        args.putString("key", key);
        dialogFragment.setArguments(args);

        if (!dialogFragment.isAdded()) {
            dialogFragment.show(fm, "export_text_dialog_frag_name");
        }
        return true;
    }
}
