package app.crypto;

import mirario.diary.journal.common.BillingActivity;
import h6.d_2;
import h6.i_2;
import timber.log.Timber;
import t9.b_2;

public final class RatingDrawerCallback implements d_2<Boolean> {

    public final b_2 settings;

    public RatingDrawerCallback(b_2 settings) {
        this.settings = settings;
    }

    @Override
    public void i(i_2<Boolean> task) {
        // Both outcomes set BillingActivity.analyticsEnabled from the "allow_rating_drawer"
        // setting. Any exception goes to a_2.c instead of propagating.
        try {
            if (task.s()) {
                task.o().booleanValue();
                BillingActivity.analyticsEnabled = settings.b("allow_rating_drawer");
            } else {
                BillingActivity.analyticsEnabled = settings.b("allow_rating_drawer");
                task.n();
            }
        } catch (Exception e) {
            Timber.e(e, "ignore");
        }
    }
}
