/*
 * On a preference click, opens the fragment's sync now dialog when a context was given and does
 * nothing otherwise. Both paths return true, so the click counts as handled.
 */
package app.export;

import android.content.Context;

import androidx.preference.Preference;

/*
 * Show the sync now dialog when a context is available
 */
public final class FontClickListener implements Preference.OnPreferenceClickListener {
    public final SyncSettingsFragment fragment;
    public final Context context;

    public FontClickListener(SyncSettingsFragment fragment, Context context) {

        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (this.context == null) {
            return true;
        }
        this.fragment.showSyncNowDialog();
        return true;
    }
}
