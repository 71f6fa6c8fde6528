package mirario.diary.journal.activity.journal;

import android.content.SharedPreferences;

import h6.d_2;
import h6.i_2;

import logging.Logger;

/**
 * On a successful task, requests an in-app review only when b("allow_in_app_reviews") returns
 * true. Every exception is logged and dropped.
 */
public final class ReviewRequestListener implements d_2<Boolean> {
    public final JournalScreenActivity.ReviewScreen screen;
    public final t9.b_2 waitForTimeMs;
    public final SharedPreferences store;
    public final int settings;

    public ReviewRequestListener(JournalScreenActivity.ReviewScreen reviewScreen, t9.b_2 config, SharedPreferences sharedPreferences, int i) {
        this.screen = reviewScreen;
        this.waitForTimeMs = config;
        this.store = sharedPreferences;
        this.settings = i;
    }

    @Override
    public final void i(i_2<Boolean> task) {
        try {
            if (task.s()) {
                task.o().booleanValue();
                if (this.waitForTimeMs.b("allow_in_app_reviews")) {
                    JournalScreenActivity journalScreenActivity = this.screen.activity;
                    // The same activity is passed as both arguments.
                    JournalScreenActivity.requestInAppReview(journalScreenActivity, journalScreenActivity, this.store, this.settings);
                }
            } else {
                task.n();
            }
        } catch (Exception e) {
            Logger.logException(e, "ignore");
        }
    }
}
