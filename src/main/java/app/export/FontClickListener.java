package app.export;

import android.content.Context;

import androidx.preference.Preference;

/*
 * Show the sync now dialog when a context is available
 */
public final class FontClickListener implements Preference.d_2 {
    public final SyncSettingsFragment fragment;
    public final Context context;

    public FontClickListener(SyncSettingsFragment fragment, Context context) {

        this.fragment = fragment;
        this.context = context;
    }

    /**
     * A null context captured at construction makes the click do nothing. Otherwise the sync now
     * dialog opens.
     */
    @Override
    public void a(Preference preference) {
        if (this.context == null) {
            return;
        }
        this.fragment.showSyncNowDialog();
    }
}
