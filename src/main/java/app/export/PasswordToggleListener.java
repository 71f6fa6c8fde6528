/*
 * Handles a click on the require-password switch. A checked switch opens the dialog for the
 * password preference and is set back to unchecked before ENABLE_PASSWORD is logged. An unchecked
 * switch only logs DISABLE_PASSWORD.
 */
package app.export;

import timber.log.Timber;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

public final class PasswordToggleListener implements Preference.OnPreferenceClickListener {

    public final ScreenLockSettingsFragment fragment;

    public PasswordToggleListener(ScreenLockSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SwitchPreference switchPreference = (SwitchPreference) preference;
        if (switchPreference.isChecked()) {
            // The "password" preference must be a SetPasswordPreference, or onDisplayPreferenceDialog
            // throws. The switch is then set unchecked.
            this.fragment.onDisplayPreferenceDialog(fragment.findPreference("password"));
            this.fragment.passwordSwitch.setChecked(false);
            // Any failure while logging, including an analytics field that is still null, is
            // logged as a warning and does not stop the click.
            try {
                Bundle params = new Bundle();
                this.fragment.analytics.logEvent("ENABLE_PASSWORD", params);
            } catch (Exception e) {
                Timber.w(e);
            }
        } else {
            try {
                Bundle params = new Bundle();
                this.fragment.analytics.logEvent("DISABLE_PASSWORD", params);
            } catch (Exception e) {
                Timber.w(e);
            }
        }
        return true;
    }
}
