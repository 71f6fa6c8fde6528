package app.journal.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.play.core.review.ReviewInfo;

import app.crypto.AppUtils;
import core.ReviewFlowListener;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import logging.Logger;
import review.ReviewLauncher;
import tasks.ResultTask;
import tasks.TaskListener;
import time.TimeUtils;

/**
 * Callback after requesting a Play In‑App review flow.
 * Launches the review UI if request succeeded and logs analytics.
 */
public final class ReviewRequestCallback implements TaskListener {

    public final int requestCode;
    public final Activity activity;
    public final SharedPreferences preferences;
    public final ReviewLauncher reviewManager;

    public ReviewRequestCallback(int requestCode,
                          Activity activity,
                          SharedPreferences preferences,
                          ReviewLauncher reviewManager
                         )
    {
        this.requestCode = requestCode;
        this.activity = activity;
        this.preferences = preferences;
        this.reviewManager = reviewManager;
    }

    @Override
    public void onComplete(ResultTask task) {
        int reqCode = requestCode;

        Activity act = activity;
        SharedPreferences prefs = preferences;
        ReviewLauncher mgr = reviewManager;

        Long selectedBookId = JournalScreenActivity.selectedBookId;

        // A failed request changes nothing: no analytics, no counter and no review UI.
        if (!task.isSuccessful()) return;
        try {
            Bundle b = new Bundle();
            // The same bundle goes to the flow listener, so later events carry the request code
            // too.
            b.putInt("req", reqCode);
            AppUtils.logFirebaseEvent(act, "ia_review_req", b);
            // This has its own try, so a preferences failure still lets the review flow launch.
            try {
                // "rev_reqs" counts successful requests from 0, and "last_rev" keeps the time of
                // the latest one as a string.
                int totalReviewRequests = prefs.getInt("rev_reqs", 0);
                prefs.edit()
                        .putInt("rev_reqs", totalReviewRequests + 1)
                        .putString("last_rev", TimeUtils.now().toString())
                        .commit();
            } catch (Exception e) {
                Logger.error(e, "error saving review reqs");
            }
            ResultTask flow = mgr.launchReview(act, (ReviewInfo) task.getResult());
            flow.addListener(new ReviewFlowListener(act, b));
        }
        catch (Exception e) {
            Logger.error(e, "review");
        }
    }
}
