/*
 * Hosts the backup and sync settings screen in a shared-axis animated window with a dark toolbar.
 * onCreate sets up transitions, layout and navigation mode, finds or creates the
 * SyncSettingsFragment under the tag "bkupfrg", gives it a Google sign-in client and the purchase
 * state, then installs it. Later purchase and sync callbacks look the fragment up again by the
 * same tag, so the literal must match in all three places.
 */
package mirario.diary.journal.activity.settings.submenus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.crypto.FontManager;
import app.crypto.AppUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.material.transition.platform.MaterialSharedAxis;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.export.SyncSettingsFragment;

import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.common.BaseActivity;
import mirario.diary.journal.common.BillingActivity;

import helper.ActivityHelper;

public class BackupSettingsActivity extends BaseActivity {

    public SyncSettingsFragment backupFragment;

    /**
     * Paints the toolbar and status bar in the dark primary color with white title text.
     */
    @Override
    public final void applyToolbarTheme(Toolbar toolbar) {
        int darkHeaderColor = getResources().getColor(mirario.diary.journal.R.color.theme_dark_primary);
        toolbar.setBackgroundColor(darkHeaderColor);
        toolbar.setTitleTextColor(0xFFFFFFFF);
        getWindow().setStatusBarColor(darkHeaderColor);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The window features and transitions are set before super.onCreate and setContentView,
        // since requestFeature fails once content has been added.
        getWindow().setAllowEnterTransitionOverlap(true);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        MaterialSharedAxis enterTransition = new MaterialSharedAxis(MaterialSharedAxis.Y, true);
        enterTransition.addTarget(mirario.diary.journal.R.id.fragment_frame_outer);
        getWindow().setEnterTransition(enterTransition);
        MaterialSharedAxis returnTransition = new MaterialSharedAxis(MaterialSharedAxis.Y, false);
        returnTransition.addTarget(mirario.diary.journal.R.id.fragment_frame_outer);
        getWindow().setReturnTransition(returnTransition);

        super.onCreate(savedInstanceState);
        ActivityHelper.prepareActivity(this);
        AppUtils.adjustFontScale(this, FontManager.getInstance(getApplicationContext()).fontSize);

        setContentView(mirario.diary.journal.R.layout.general_activity_layout);
        // Pads the fragment frame by the action bar height so its top stays clear of the toolbar.
        findViewById(mirario.diary.journal.R.id.fragment_frame).setPadding(0, AppUtils.getActionBarSize(this), 0, 0);
        // Posting defers applyNavigationMode until after onCreate has returned and the current
        // message is done.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                applyNavigationMode(true);
            }
        });

        FragmentManager mgr = getSupportFragmentManager();

        String tag = "bkupfrg";
        // After recreation the fragment manager may still hold the old instance, which is reused
        // rather than duplicated.
        backupFragment = (SyncSettingsFragment) mgr.findFragmentByTag(tag);
        if (null == backupFragment) {
            backupFragment = new SyncSettingsFragment();
        }

        // Requests Drive file and app-data scopes plus the account id, email and an ID token for
        // the sign-in client.
        GoogleSignInOptions.Builder signInOptionsBuilder = new GoogleSignInOptions.Builder();
        signInOptionsBuilder.requestScopes(new Scope("https://www.googleapis.com/auth/drive.file"));
        signInOptionsBuilder.requestScopes(new Scope("https://www.googleapis.com/auth/drive.appdata"));
        signInOptionsBuilder.requestId();
        signInOptionsBuilder.requestEmail();
        signInOptionsBuilder.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com");

        GoogleSignInOptions signInOptions = signInOptionsBuilder.build();

        GoogleSignInClient signInClient = GoogleSignIn.getClient(this, signInOptions);
        // The client and purchase flag are set on the fragment before it is installed, so it has
        // them when it starts.
        backupFragment.signInClient = signInClient;

        backupFragment.syncEnabled = BillingActivity.hasPurchase;

        AppUtils.replaceFragment(mgr, backupFragment, tag);

        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public final void onPurchaseStateChanged(boolean purchaseSuccess, String purchaseId, String purchaseToken) {
        super.onPurchaseStateChanged(purchaseSuccess, purchaseId, purchaseToken);
        // Only a successful purchase unlocks sync, and only on a fragment that is still attached.
        if (purchaseSuccess) {
            SyncSettingsFragment syncFrag = (SyncSettingsFragment) getSupportFragmentManager().findFragmentByTag("bkupfrg");
            if (null != syncFrag && syncFrag.isAdded()) {
                syncFrag.syncEnabled = true;
                syncFrag.updateSyncVisibility();
            }
        }
    }

    @Override
    public final void startManualSync() {
        super.startManualSync();
    }

    @Override
    public final void onSyncDone(Intent intent) {
        // A sync that finishes while the fragment is gone is ignored here.
        SyncSettingsFragment backupFrag = (SyncSettingsFragment) getSupportFragmentManager().findFragmentByTag("bkupfrg");
        if (null != backupFrag) {
            if (null != backupFrag.lastSyncPreference) {
                backupFrag.updateLastSynced();
            }
            // The extra defaults to false; when true, the static flag asks the journal screen to
            // reload its entries.
            if (intent.getBooleanExtra("sync_journal_refresh", false)) {
                JournalScreenActivity.needsReload = true;
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Finishing after the transition plays the return animation set in onCreate.
        finishAfterTransition();
    }
}
