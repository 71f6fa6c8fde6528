/*
 * Reacts to a click on the sync switch by logging an analytics event and passing the fragment, its
 * sync switch and the value 7 to the fragment's shared toggle handler.
 */
package app.export;

import androidx.preference.Preference;

/*
 * Handle the event when the sync switch is clicked
 */
public final class EnableSyncClickListener implements Preference.OnPreferenceClickListener {

    public final SyncSettingsFragment fragment;

    public EnableSyncClickListener(SyncSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.logEvent("enable_sync_click");
        SyncSettingsFragment.handleSyncToggle(this.fragment,
                this.fragment.syncSwitch, 7);
        return true;
    }
}
