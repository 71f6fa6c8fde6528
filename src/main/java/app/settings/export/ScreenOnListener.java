package app.settings.export;

import androidx.preference.Preference;

public final class ScreenOnListener implements Preference.d_2 {
    public final SettingsFragment fragment;

    public ScreenOnListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void a(Preference preference) {
        // Every click offers a restart; the switch value is not read here.
        SettingsFragment.showRestartDialog(fragment);
    }
}
