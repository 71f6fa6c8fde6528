/*
 * Starts a local backup when the preference is clicked. After logging an event, it opens the
 * create-document flow at once from API 33. Below API 33 it first asks for storage permissions
 * when they are missing.
 */
package app.export;

import android.Manifest;
import android.os.Build;

import androidx.preference.Preference;

/*
 * Starts the export to local file operation
 */
public final class BackupClickListener implements Preference.OnPreferenceClickListener {

    public final SyncSettingsFragment fragment;

    public BackupClickListener(SyncSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        this.fragment.logEvent("BACKUP_CLICK");
        SyncSettingsFragment pFragment = this.fragment;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            pFragment.launchCreateBackupDocument();
        } else {
            if (!pFragment.hasStoragePermissions()) {
                // Without permission, this call only makes the request with code 2909 and does not
                // open the document launcher.
                pFragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        2909);
            } else {
                pFragment.launchCreateBackupDocument();
            }
        }
        this.fragment.getActivity().openContextMenu(this.fragment.getView());
        return true;
    }
}
