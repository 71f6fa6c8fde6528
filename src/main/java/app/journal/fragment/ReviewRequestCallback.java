/*
 * Handles the result of asking Play for review info. A failed request ends quietly, with nothing
 * logged or counted. On success it logs an analytics event carrying the request code, bumps a
 * stored count of review requests and records when the last one happened. It then launches the
 * review flow with the received info and hands the same bundle to ReviewFlowListener for the
 * flow's completion.
 */
package app.journal.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.play.core.review.ReviewInfo;

import app.crypto.AppUtils;
import core.ReviewFlowListener;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import logging.Logger;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.OnCompleteListener;
import time.TimeUtils;

/**
 * Callback after requesting a Play In‑App review flow.
 * Launches the review UI if request succeeded and logs analytics.
 */
public final class ReviewRequestCallback implements OnCompleteListener<ReviewInfo> {

    public final int requestCode;
    public final Activity activity;
    public final SharedPreferences preferences;
    public final ReviewManager reviewManager;

    public ReviewRequestCallback(int requestCode,
                          Activity activity,
                          SharedPreferences preferences,
                          ReviewManager reviewManager
                         )
    {
        this.requestCode = requestCode;
        this.activity = activity;
        this.preferences = preferences;
        this.reviewManager = reviewManager;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        int reqCode = requestCode;

        Activity act = activity;
        SharedPreferences prefs = preferences;
        ReviewManager mgr = reviewManager;

        Long selectedBookId = JournalScreenActivity.selectedBookId;

        if (!task.isSuccessful()) return;
        try {
            Bundle b = new Bundle();
            b.putInt("req", reqCode);
            AppUtils.logFirebaseEvent(act, "ia_review_req", b);
            try {
                // A missing counter starts at 0, so the first request stores 1 and a stored 2
                // becomes 3; failures here are logged and do not stop the review flow from
                // launching.
                int totalReviewRequests = prefs.getInt("rev_reqs", 0);
                prefs.edit()
                        .putInt("rev_reqs", totalReviewRequests + 1)
                        .putString("last_rev", TimeUtils.now().toString())
                        .commit();
            } catch (Exception e) {
                Logger.error(e, "error saving review reqs");
            }
            // task.getResult() is read only after the success check above, and the outer catch
            // keeps any launch failure from escaping the callback.
            Task<Void> flow = mgr.launchReviewFlow(act, task.getResult());
            flow.addOnCompleteListener(new ReviewFlowListener(act, b));
        }
        catch (Exception e) {
            Logger.error(e, "review");
        }
    }
}
