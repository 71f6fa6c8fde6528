package app.export;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
/*
 * Update the sync preferences once the task has completed successfully.
 */
public final class SettingsRefreshListener implements OnCompleteListener<Void> {

    public final SyncSettingsFragment fragment;

    public SettingsRefreshListener(SyncSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The four preference updates run only when isSuccessful() is true. Otherwise only the task's
     * getException() is called.
     */
    @Override
    public void onComplete(Task<Void> task) {

        if (task.isSuccessful()) {
            this.fragment.updateSignInState(fragment.signedInAsPreference, fragment.logoutPreference);
            this.fragment.syncSwitch.setChecked(false);
            this.fragment.autoSyncSwitch.setChecked(false);
            this.fragment.lastSyncPreference.setVisible(false);
        } else {
            task.getException();
        }
    }
}
