/*
 * Shows the reminders screen in a single fragment slot, under a dark toolbar, and closes the
 * activity on back. onCreate reuses the fragment registered under its tag if there is one, sets
 * its premium flag and puts it in place. onPurchaseStateChanged later changes the flag and the
 * floating button on that same fragment, so it depends on onCreate having run first. A click on
 * the premium prompt opens the premium screen and logs an analytics event.
 */
package mirario.diary.journal.activity.reminder;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.crypto.AppUtils;
import app.crypto.FontManager;

import app.reminder.RemindersFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.R;
import mirario.diary.journal.common.BaseActivity;
import mirario.diary.journal.common.BillingActivity;

import helper.ActivityHelper;

/**
 * Hosts the reminders fragment. The fragment's isPremium flag follows the purchase state, first
 * in onCreate and then through onPurchaseStateChanged.
 */
public class RemindersActivity extends BaseActivity {

    public RemindersFragment reminderFragment;

    public FirebaseAnalytics analytics;

    @Override
    public final void applyToolbarTheme(Toolbar toolbar) {
        final int primaryDark = getResources().getColor(R.color.theme_dark_primary);
        toolbar.setBackgroundColor(primaryDark);
        toolbar.setTitleTextColor(Color.WHITE);

        getWindow().setStatusBarColor(primaryDark);
    }

    @Override
    public void goToPremium(View view) {
        AppUtils.openPremiumScreen(this);
        AppUtils.logFirebaseEventName(analytics, "PREMIUM_REMINDER_CLICK");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.prepare(this);
        // The font size stored in FontManager is applied before the layout is inflated.
        AppUtils.adjustFontScale(this, FontManager.getInstance(getApplicationContext()).fontSize);

        setContentView(R.layout.general_activity_layout);

        // Posted so that setNavigationMode runs after onCreate has returned, on a later pass of
        // the main thread's message queue.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setNavigationMode(true);
            }
        });

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager may already hold the fragment under this tag, and
        // reusing it avoids a second copy.
        reminderFragment = (RemindersFragment) fragmentManager.findFragmentByTag("REMINDERS_FRAG");
        if (reminderFragment == null) reminderFragment = new RemindersFragment();

        // The flag is set before the fragment is put in place, so the fragment starts with the
        // current purchase state.
        reminderFragment.isPremium = BillingActivity.hasPurchase;
        AppUtils.replaceFragment(fragmentManager, reminderFragment, "REMINDERS_FRAG");

        analytics = FirebaseAnalytics.getInstance(this);

    }

    @Override
    public final void onPurchaseStateChanged(boolean hasPurchase, String purchaseToken, String secretCode) {
        reminderFragment.isPremium = hasPurchase;
        reminderFragment.updateFabVisibility();
    }

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item is handled as back and closes the screen.
        onBackPressed();
        return true;
    }

}
