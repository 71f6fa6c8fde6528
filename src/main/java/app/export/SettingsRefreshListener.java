package app.export;

/*
 * Update the sync preferences once the task has completed successfully.
 */
public final class SettingsRefreshListener implements h6.d_2<Void> {

    public final SyncSettingsFragment fragment;

    public SettingsRefreshListener(SyncSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The four preference updates run only when s() is true. Otherwise only the task's n() is
     * called.
     */
    @Override
    public void i(h6.i_2<Void> task) {

        if (task.s()) {
            this.fragment.updateSignInState(fragment.signedInAsPreference, fragment.logoutPreference);
            this.fragment.syncSwitch.K(false);
            this.fragment.autoSyncSwitch.K(false);
            this.fragment.lastSyncPreference.F(false);
        } else {
            task.n();
        }
    }
}
