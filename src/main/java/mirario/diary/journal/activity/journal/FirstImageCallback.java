/*
 * Runnable that, when run, reapplies the owning screen activity's status bar settings, stores 100
 * as transparency_bar, sets the head color preference to false and restyles the toolbar, logging
 * any exception instead of throwing.
 */
package mirario.diary.journal.activity.journal;

import androidx.preference.PreferenceManager;

import logging.Logger;

import app.crypto.AppUtils;

public final class FirstImageCallback implements Runnable {
    public final JournalScreenActivity.ImageScreen owner;

    public FirstImageCallback(JournalScreenActivity.ImageScreen imageScreen) {
        this.owner = imageScreen;
    }

    @Override
    public final void run() {
        try {
            this.owner.activity.applyStatusBarSettings();
            // commit() writes the value synchronously, so it is stored before the following steps
            // run.
            PreferenceManager.getDefaultSharedPreferences(this.owner.activity).edit().putInt("transparency_bar", 100).commit();
            AppUtils.setHeadColorPref(this.owner.activity, Boolean.FALSE);
            this.owner.activity.applyToolbarTheme(this.owner.activity.toolbar);
        } catch (Exception e) {
            Logger.logException(e, "error on first image callback");
        }
    }
}
