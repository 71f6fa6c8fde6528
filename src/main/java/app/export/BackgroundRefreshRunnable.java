/*
 * Finishes one background file on the UI thread by applying the theme and closing the loading
 * dialog when the file fits the request id. The activity restarts only once the parent's latch has
 * counted down to zero.
 */
package app.export;

import mirario.diary.journal.activity.settings.submenus.ChangeBackgroundSettingsActivity;

/*
 * Runs on the UI thread once a background file is ready; restarts the activity when all
 * files are done.
 */
public final class BackgroundRefreshRunnable implements Runnable {

    public final BackgroundApplyCallback parent;
    public final String fileName;

    public BackgroundRefreshRunnable(BackgroundApplyCallback parent, String fileName) {
        this.parent = parent;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        ChangeBackgroundSettingsActivity.applyThemeToWindow(this.parent.activity, this.parent.hostActivity);
        if ((this.parent.requestId == 1 && "background.jpg".equals(this.fileName)) ||
                (this.parent.requestId == 2 && "bg-horiz.jpg".equals(this.fileName))) {
            ChangeBackgroundSettingsActivity.dismissLoadingDialog(this.parent.activity);
        }
        // While the latch count is above zero, this run restarts nothing and only the theme and
        // dialog steps take effect.
        if (this.parent.countDownLatch.getCount() == 0) {
            ChangeBackgroundSettingsActivity.restartActivity(this.parent.activity, this.parent.forceRefresh);
        }
    }
}
