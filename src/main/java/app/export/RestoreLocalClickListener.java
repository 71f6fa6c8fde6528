package app.export;

import android.Manifest;
import android.os.Build;

import androidx.preference.Preference;

/*
 * Restore the journal from a local file.
 */
public final class RestoreLocalClickListener implements Preference.OnPreferenceClickListener {

    public final SyncSettingsFragment fragment;

    public RestoreLocalClickListener(SyncSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.logEvent("RESTORE_LOCAL_CLICK");
        SyncSettingsFragment pFragment = this.fragment;
        // As for backup, from API 33 the picker opens directly; below it, missing permissions are
        // requested first, with code 3030 instead of 2909.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !pFragment.hasStoragePermissions()) {
            pFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    3030);
        } else {
            pFragment.launchRestoreFilePicker();
        }
        return true;
    }
}
