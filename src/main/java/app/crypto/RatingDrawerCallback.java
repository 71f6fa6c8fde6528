/*
 * A completion listener for a Remote Config task that copies the allow_rating_drawer value into
 * the static BillingActivity.analyticsEnabled flag. Because the flag is set whether or not the
 * task succeeded, after a failure it takes the value the config instance currently has active, or
 * its default.
 */
package app.crypto;

import mirario.diary.journal.common.BillingActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import timber.log.Timber;

public final class RatingDrawerCallback implements OnCompleteListener<Boolean> {

    public final FirebaseRemoteConfig settings;

    public RatingDrawerCallback(FirebaseRemoteConfig settings) {
        this.settings = settings;
    }

    @Override
    public void onComplete(Task<Boolean> task) {
        // Both outcomes set BillingActivity.analyticsEnabled from the "allow_rating_drawer"
        // setting. Any exception goes to Timber.e instead of propagating.
        try {
            if (task.isSuccessful()) {
                task.getResult().booleanValue();
                BillingActivity.analyticsEnabled = settings.getBoolean("allow_rating_drawer");
            } else {
                BillingActivity.analyticsEnabled = settings.getBoolean("allow_rating_drawer");
                task.getException();
            }
        } catch (Exception e) {
            Timber.e(e, "ignore");
        }
    }
}
