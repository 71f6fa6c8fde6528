/*
 * Signs out through the fragment's static signOut helper whenever its preference is clicked, and
 * returns true so the click counts as handled.
 */
package app.export;

import androidx.preference.Preference;

/*
 * Handle logout on click
 */
public final class SyncClickListener implements Preference.OnPreferenceClickListener {

    public final SyncSettingsFragment fragment;

    public SyncClickListener(SyncSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        SyncSettingsFragment.signOut(this.fragment);
        return true;
    }
}
