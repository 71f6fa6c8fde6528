package app.export;

import android.app.Activity;

import app.crypto.Callback;
import mirario.diary.journal.activity.settings.submenus.ChangeBackgroundSettingsActivity;
import mirario.diary.journal.common.BaseActivity;

/*
 * The callback which receives the name of a background file once it is ready. Marks that a
 * recreate is needed and continues on the UI thread of the host activity.
 */
public final class BackgroundCallback implements Callback {

    public final ChangeBackgroundSettingsActivity activity;
    public final Activity hostActivity;
    public final int target;
    public final boolean force;

    public BackgroundCallback(ChangeBackgroundSettingsActivity activity,
                       Activity hostActivity,
                       int target,
                       boolean force) {
        this.activity = activity;
        this.hostActivity = hostActivity;
        this.target = target;
        this.force = force;
    }

    @Override
    public void onResult(Object result) {
        String fileName = (String) result;
        // The flag is set on the calling thread, before the UI work is posted.
        BaseActivity.recreateRequested = true;
        // Each result posts one runnable to the host activity's UI thread. The result must be a
        // String.
        this.hostActivity.runOnUiThread(new BackgroundApplyRunnable(this, fileName));
    }
}
