/*
 * Builds the screen lock settings. It titles the action bar, loads the XML and hooks the
 * require-password switch to PasswordToggleListener. Password preferences open a
 * PasswordResetDialogFragment that targets this fragment. The last opened dialog is kept so
 * onPause can dismiss it while it is still added.
 */
package app.export;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.password.SetPasswordPreference;
import mirario.diary.journal.activity.settings.submenus.ScreenLockSettingsActivity;
import norvodex.PasswordResetDialogFragment;

public class ScreenLockSettingsFragment extends PreferenceFragmentCompat {
    public FirebaseAnalytics analytics;
    public SwitchPreference passwordSwitch;
    public PasswordResetDialogFragment passwordDialog;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The cast assumes the host is a ScreenLockSettingsActivity; any other host throws
            // ClassCastException.
            ActionBar actionBar = ((ScreenLockSettingsActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                String currentTitle = getString(R.string.preference_category_screen_lock);
                actionBar.setTitle(currentTitle);
            }
        }
        setPreferencesFromResource(R.xml.settings_menu_screenlock, rootKey);

        // The switch is kept in a field so PasswordToggleListener can call setChecked on it.
        passwordSwitch = (SwitchPreference) findPreference("require_password");
        passwordSwitch.setOnPreferenceClickListener(new PasswordToggleListener(this));
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        if (preference instanceof SetPasswordPreference) {
            String key = preference.getKey();
            PasswordResetDialogFragment dialog = new PasswordResetDialogFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString("key", key);
            dialog.setArguments(bundle);
            // Stored before show so onPause can reach it; each new dialog replaces the previous
            // reference.
            this.passwordDialog = dialog;
            dialog.setTargetFragment(this, 0);
            this.passwordDialog.show(getParentFragmentManager(), null);
        } else {
            throw new RuntimeException("No setting for " + preference);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // PasswordToggleListener reads this field when logging; before attach it is null, and that
        // listener catches the resulting failure.
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The isAdded check skips a dialog that was never shown or is already gone, so dismiss
        // only runs on an attached one.
        if (this.passwordDialog != null && this.passwordDialog.isAdded()) {
            this.passwordDialog.dismiss();
        }
    }
}
