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
     * The four preference updates run only when s() is true. Otherwise only the task's n() is
     * called.
     */
    @Override
    public void onComplete(Task<Void> task) {

        if (task.isSuccessful()) {
            this.fragment.updateSignInState(fragment.signedInAsPreference, fragment.logoutPreference);
            this.fragment.syncSwitch.K(false);
            this.fragment.autoSyncSwitch.K(false);
            this.fragment.lastSyncPreference.F(false);
        } else {
            task.getException();
        }
    }
}
