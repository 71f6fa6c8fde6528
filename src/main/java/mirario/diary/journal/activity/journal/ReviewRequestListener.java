/*
 * Holds the screen, a remote config, shared preferences and an int, all set once in the
 * constructor, and passes the activity, preferences and int unchanged to
 * JournalScreenActivity.requestInAppReview when a Boolean task completes. The same activity is
 * given as both of that call's first two arguments.
 */
package mirario.diary.journal.activity.journal;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import logging.Logger;

/**
 * On a successful task, requests an in-app review only when getBoolean("allow_in_app_reviews") returns
 * true. Every exception is logged and dropped.
 */
public final class ReviewRequestListener implements OnCompleteListener<Boolean> {
    public final JournalScreenActivity.ReviewScreen screen;
    /**
     * Remote config read for allow_in_app_reviews, only after the task succeeded.
     */
    public final com.google.firebase.remoteconfig.FirebaseRemoteConfig waitForTimeMs;
    public final SharedPreferences store;
    /**
     * Passed through as the last argument of requestInAppReview; this class does not interpret it.
     */
    public final int settings;

    public ReviewRequestListener(JournalScreenActivity.ReviewScreen reviewScreen, com.google.firebase.remoteconfig.FirebaseRemoteConfig config, SharedPreferences sharedPreferences, int i) {
        this.screen = reviewScreen;
        this.waitForTimeMs = config;
        this.store = sharedPreferences;
        this.settings = i;
    }

    @Override
    public final void onComplete(Task<Boolean> task) {
        try {
            if (task.isSuccessful()) {
                task.getResult().booleanValue();
                // When the key has no value, Firebase Remote Config's getBoolean returns false, so
                // no review is requested.
                if (this.waitForTimeMs.getBoolean("allow_in_app_reviews")) {
                    JournalScreenActivity journalScreenActivity = this.screen.activity;
                    JournalScreenActivity.requestInAppReview(journalScreenActivity, journalScreenActivity, this.store, this.settings);
                }
            } else {
                task.getException();
            }
        } catch (Exception e) {
            Logger.logException(e, "ignore");
        }
    }
}
