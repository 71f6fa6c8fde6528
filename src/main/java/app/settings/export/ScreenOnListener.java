/*
 * Asks for an app restart whenever the screen-on switch is clicked and reports the click as
 * handled.
 */
package app.settings.export;

import androidx.preference.Preference;

public final class ScreenOnListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public ScreenOnListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SettingsFragment.showRestartDialog(fragment);
        return true;
    }
}
