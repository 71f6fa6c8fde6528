/*
 * Shows the restart dialog fragment over a plain layout and logs a "RESTART_BUG" analytics event
 * each time the activity is created.
 */
package mirario.diary.journal.activity.restart;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.crypto.AppUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.common.BaseActivity;

import restart.RestartFragment;

public class RestartActivity extends BaseActivity {

    public FirebaseAnalytics analytics;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mirario.diary.journal.R.layout.general_activity_layout);
        analytics = FirebaseAnalytics.getInstance(this);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        RestartFragment fragmentRestart = (RestartFragment) fragmentManager.findFragmentByTag("RESTART_FRAG");

        if (fragmentRestart == null) fragmentRestart = new RestartFragment();

        // After recreation the dialog may already be attached under its tag, so it is shown only
        // when not yet added, which avoids a second copy.
        if (!fragmentRestart.isAdded()) fragmentRestart.show(fragmentManager, "RESTART_FRAG");

        AppUtils.logFirebaseEventName(analytics, "RESTART_BUG");

    }

}
