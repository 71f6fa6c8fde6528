/*
 * Finishes a background change on the UI thread by applying the theme to the window, closing the
 * loading dialog when the file fits the target, and restarting the activity unless it is
 * destroyed.
 */
package app.export;

import mirario.diary.journal.activity.settings.submenus.ChangeBackgroundSettingsActivity;

/*
 * Runs on the UI thread once a background file is ready and updates the activity with it.
 */
public final class BackgroundApplyRunnable implements Runnable {

    public final BackgroundCallback parent;
    public final String fileName;

    public BackgroundApplyRunnable(BackgroundCallback parent, String fileName) {
        this.parent = parent;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        ChangeBackgroundSettingsActivity.applyThemeToWindow(this.parent.activity, this.parent.hostActivity);
        // Target 1 only matches background.jpg and target 2 only bg-horiz.jpg; any other pair
        // leaves the loading dialog open.
        if ((this.parent.target == 1 && "background.jpg".equals(this.fileName)) ||
                (this.parent.target == 2 && "bg-horiz.jpg".equals(this.fileName))) {
            ChangeBackgroundSettingsActivity.dismissLoadingDialog(this.parent.activity);
        }
        if(!parent.activity.isDestroyed()) {
            ChangeBackgroundSettingsActivity.restartActivity(this.parent.activity, this.parent.force);
        }
    }
}
