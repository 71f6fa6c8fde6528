/*
 * Turns the force English switch into a stored language choice and then asks for an app restart
 * either way.
 */
package app.settings.export;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

public final class LanguageChangeListener implements Preference.OnPreferenceClickListener {
    public final SettingsFragment fragment;

    public LanguageChangeListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Preference.performClick toggles the switch before calling this listener, so isChecked is
        // the new state.
        if (((SwitchPreference) preference).isChecked()) {
            fragment.logEvent("use_english_on");
            LanguagePrefs.setLanguage(fragment.getActivity(), "en");
            SettingsFragment.showRestartDialog(fragment);
        } else {
            fragment.logEvent("use_english_off");
            // A null value makes SharedPreferences remove the lang entry instead of storing a
            // language.
            LanguagePrefs.setLanguage(fragment.getActivity(), null);
            SettingsFragment.showRestartDialog(fragment);
        }
        return true;
    }
}
