/*
 * Hosts the export settings screen with the same animated window, dark toolbar and fragment setup
 * as the other settings screens. onCreate also gets a view model factory from the application's
 * components and creates two view models tied to this activity. The ExportSettingsFragment, found
 * or created under "frg_exprt", receives a notification manager and the premium flag before it is
 * installed. A successful purchase later sets the flag on the attached fragment and refreshes its
 * PDF lock icon.
 */
package mirario.diary.journal.activity.settings.submenus;

import app.export.ExportSettingsFragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import app.crypto.AppUtils;
import app.crypto.FontManager;

import com.google.android.material.transition.platform.MaterialSharedAxis;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.journal.viewmodel.EntryPagingViewModel;
import app.journal.viewmodel.JournalViewModel;
import app.journal.viewmodel.JournalViewModelFactory;

import androidx.core.app.NotificationManagerCompat;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.common.BaseActivity;
import mirario.diary.journal.common.BillingActivity;

import helper.ActivityHelper;

public class ExportSettingsActivity extends BaseActivity {

    public ExportSettingsFragment exportFragment;
    public JournalViewModelFactory viewModelFactory;
    public EntryPagingViewModel exportViewModel;
    public JournalViewModel statusViewModel;

    /**
     * Same dark toolbar and status bar colors as the other settings screens.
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
        // Window features and transitions are set before super.onCreate and setContentView, as
        // requestFeature needs.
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
        findViewById(mirario.diary.journal.R.id.fragment_frame).setPadding(0, AppUtils.getActionBarSize(this), 0, 0);

        // The factory comes from the application's component graph, so getApplication must return
        // a DiaryApplication.
        viewModelFactory = ((DiaryApplication) getApplication()).appComponents.viewModelFactoryProvider.get();
        // Both view models are scoped to this activity, so a fragment asking the same provider for
        // this activity gets the same instances.
        exportViewModel = ViewModelProviders.of(this, viewModelFactory).get(EntryPagingViewModel.class);
        statusViewModel = ViewModelProviders.of(this, viewModelFactory).get(JournalViewModel.class);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                applyNavigationMode(true);
            }
        });

        FragmentManager mgr = getSupportFragmentManager();

        String tag = "frg_exprt";
        // Reuses the fragment kept across recreation, found by the same tag that
        // onPurchaseStateChanged queries.
        exportFragment = (ExportSettingsFragment) mgr.findFragmentByTag(tag);
        if (null == exportFragment) {
            exportFragment = new ExportSettingsFragment();
        }

        exportFragment.notificationManager = NotificationManagerCompat.from(this);
        // Premium state is copied once here; later changes arrive only through
        // onPurchaseStateChanged.
        exportFragment.isPremium = BillingActivity.hasPurchase;

        AppUtils.replaceFragment(mgr, exportFragment, tag);

        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public final void onPurchaseStateChanged(boolean purchaseSuccess, String purchaseId, String purchaseToken) {
        super.onPurchaseStateChanged(purchaseSuccess, purchaseId, purchaseToken);
        if (purchaseSuccess) {
            ExportSettingsFragment frag = (ExportSettingsFragment) getSupportFragmentManager().findFragmentByTag("frg_exprt");
            // Skips fragments that are missing or detached, whose views are not there to update.
            if (null != frag && frag.isAdded()) {
                frag.isPremium = true;
                frag.updatePdfLockIcon();
            }
        }
    }

    @Override
    public final void onBackPressed() {
        finishAfterTransition();
    }
}
