/*
 * Handles the result of one background image load, given as a (file name, has image) pair, and
 * counts down a latch shared by all the loads that must finish. A loaded image requests a recreate
 * and posts a refresh to the host's UI thread. A failed load changes nothing unless it was the
 * last one outstanding.
 */
package app.export;

import android.app.Activity;
import android.util.Pair;

import app.crypto.Callback;
import mirario.diary.journal.activity.settings.submenus.ChangeBackgroundSettingsActivity;
import mirario.diary.journal.common.BaseActivity;

import java.util.concurrent.CountDownLatch;

public final class BackgroundApplyCallback implements Callback<Pair<String, Boolean>> {

    public final ChangeBackgroundSettingsActivity activity;
    public final CountDownLatch countDownLatch;
    public final Activity hostActivity;
    public final int requestId;
    public final boolean forceRefresh;

    public BackgroundApplyCallback(ChangeBackgroundSettingsActivity activity,
                                   CountDownLatch countDownLatch, Activity hostActivity, int requestId, boolean forceRefresh) {
        this.activity = activity;
        this.countDownLatch = countDownLatch;
        this.hostActivity = hostActivity;
        this.requestId = requestId;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public void onResult(Pair<String, Boolean> result) {
        String backgroundFileName = result.first;
        Boolean hasImage = result.second;
        // Counting down first lets the else branch see zero: with a latch of 2, two failed loads
        // go to 1 and then 0, and only the second one restarts the screen.
        countDownLatch.countDown();

        if (hasImage) {
            BaseActivity.recreateRequested = true;
            hostActivity.runOnUiThread(new BackgroundRefreshRunnable(this, backgroundFileName));
        } else if (countDownLatch.getCount() == 0) {
            activity.dismissLoadingDialog(activity);
            activity.restartActivity(activity, forceRefresh);
        }
    }
}
