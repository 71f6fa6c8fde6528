/*
 * Restores the tutorial preferences to their defaults when clicked, logs the event and asks for an
 * app restart.
 */
package app.settings.export;

import android.content.Context;

import androidx.preference.Preference;

import app.crypto.AppUtils;
import logging.Logger;

public final class ResetTutorialsListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;
    public final Context context;

    public ResetTutorialsListener(SettingsFragment settingsFragment, Context context) {
        this.fragment = settingsFragment;
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.logEvent("reset_tutorials");
        try {
            // If the reset throws, the exception is logged and the restart dialog is not shown;
            // the click still counts as handled.
            AppUtils.setTutorialDefaults(context);
            SettingsFragment.showRestartDialog(fragment);
        } catch (Exception ex) {
            Logger.logException(ex);
        }
        return true;
    }
}
