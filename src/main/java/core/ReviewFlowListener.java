package core;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import app.crypto.AppUtils;

/**
 * Called when the in-app review flow has ended, whether or not the user rated. Logs
 * "ia_review_done" with the request's bundle, which carries the request code.
 */
public final class ReviewFlowListener implements OnCompleteListener<Void> {
    public final Activity activity;
    public final Bundle params;

    public ReviewFlowListener(Activity activity, Bundle params) {
        this.activity = activity;
        this.params = params;
    }

    @Override
    public void onComplete(Task<Void> task) {
        AppUtils.logFirebaseEvent(activity, "ia_review_done", params);
    }
}
