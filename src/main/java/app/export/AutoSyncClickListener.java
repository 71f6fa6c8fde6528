/*
 * Reacts to a click on the auto sync switch by logging an analytics event and passing the
 * fragment, its auto sync switch and the value 16 to the fragment's shared toggle handler.
 */
package app.export;

import androidx.preference.Preference;

/*
 * Handle the event when the auto sync switch is clicked
 */
public final class AutoSyncClickListener implements Preference.OnPreferenceClickListener {

    public final SyncSettingsFragment fragment;

    public AutoSyncClickListener(SyncSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.logEvent("enable_auto_sync_click");
        SyncSettingsFragment.handleSyncToggle(this.fragment,
                this.fragment.autoSyncSwitch, 16);
        return true;
    }
}
