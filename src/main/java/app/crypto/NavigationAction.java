/*
 * A Runnable stored as the activity's pending drawer action. It maps the selected menu item's id
 * to a destination and logs an analytics event name for each item it recognizes. Most items build
 * an Intent for a feature or settings activity. Feedback sends an email through the activity, and
 * rate shows a rating dialog. After the branch chain, startActivityAnimated is always called with
 * the intent.
 */
package app.crypto;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.books.BooksActivity;
import mirario.diary.journal.activity.settings.SettingsActivity;
import mirario.diary.journal.activity.settings.submenus.BackupSettingsActivity;
import mirario.diary.journal.activity.settings.submenus.ChangeBackgroundSettingsActivity;
import mirario.diary.journal.activity.settings.submenus.FontSettingsActivity;
import mirario.diary.journal.activity.settings.submenus.RemindersSettingsActivity;
import mirario.diary.journal.activity.settings.submenus.ScreenLockSettingsActivity;
import mirario.diary.journal.common.BaseActivity;
import mirario.diary.journal.common.BillingActivity;
import mirario.diary.journal.premium.PremiumActivity;
import feedback.RateAppDialog;

public final class NavigationAction implements Runnable {

    public final BaseActivity activity;
    public final MenuItem item;

    public NavigationAction(BaseActivity activity, MenuItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        // The intent stays null for feedback, for rate and for any id that no branch matches.
        Intent intent = null;
        int itemId = item.getItemId();
        if (itemId == R.id.nav_books) {
            AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "DRAWER_BOOKS");
            // The books screen opens when a purchase is recorded or when FontManager's cached book
            // list holds at least two books; otherwise, including when nothing is cached, the
            // premium screen opens. Example: no purchase and one cached book leads to
            // PremiumActivity.
            if (BillingActivity.hasPurchase || (FontManager.cachedItems != null && FontManager.cachedItems.size() > 1))
                intent = new Intent(activity, BooksActivity.class);
            else
                intent = new Intent(activity, PremiumActivity.class);
        } else if (itemId == R.id.nav_settings) {
            AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "DRAWER_SETTINGS");
            intent = new Intent(activity, SettingsActivity.class);
        } else if (itemId == R.id.nav_theme) {
            AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "drw_thm");
            intent = new Intent(activity, ChangeBackgroundSettingsActivity.class);
        } else if (itemId == R.id.nav_drawer_premium) {
            AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "DRAWER_PREMIUM");
            intent = new Intent(activity, PremiumActivity.class);
        } else if (itemId == R.id.nav_lock) {
            AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "drw_lck");
            intent = new Intent(activity, ScreenLockSettingsActivity.class);
        } else if (itemId == R.id.nav_reminder) {
            AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "drw_rem");
            intent = new Intent(activity, RemindersSettingsActivity.class);
        } else if (itemId == R.id.nav_font) {
            AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "drw_fnt");

            intent = new Intent(activity, FontSettingsActivity.class);
        } else if (itemId == R.id.nav_backup) {
            AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "drw_bk");

            intent = new Intent(activity, BackupSettingsActivity.class);
        } else if (itemId == R.id.nav_feedback) {
            AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "DRAWER_FEEDBACK");
            // No intent is built in this branch, so the final call receives null.
            activity.sendFeedbackEmail();
        } else if (itemId == R.id.nav_rate) {
            AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "DRAWER_RATE");
            // Open the rating dialog
            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            RateAppDialog rateAppDialog = (RateAppDialog) supportFragmentManager
                    .findFragmentByTag("ask_rate");
            // Reusing the fragment already registered under the ask_rate tag avoids creating a
            // second dialog.
            if (rateAppDialog == null) {
                rateAppDialog = new RateAppDialog();
            }
            rateAppDialog.setArguments(new Bundle());
            // Showing an already added fragment again would throw, so the dialog is shown only
            // when it is not yet added.
            if (!rateAppDialog.isAdded()) {
                rateAppDialog.show(supportFragmentManager, "ask_rate");
            }
        }

        // This call runs for every item, including the ones that leave the intent null.
        activity.startActivityAnimated(intent);
    }
}
