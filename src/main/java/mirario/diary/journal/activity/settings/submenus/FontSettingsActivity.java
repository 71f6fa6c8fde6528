/*
 * Hosts the font settings screen in a shared-axis animated window with a dark toolbar, installing
 * a FontSettingsFragment found or created under "frg_font". onCreate scales text by the stored
 * font size before setting the layout. Back either finishes with the return animation or, when a
 * recreate was requested, opens the journal screen instead.
 */
package mirario.diary.journal.activity.settings.submenus;

import app.export.FontSettingsFragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.crypto.AppUtils;
import app.crypto.FontManager;

import com.google.android.material.transition.platform.MaterialSharedAxis;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.core.app.NotificationManagerCompat;

import mirario.diary.journal.common.BaseActivity;

import helper.ActivityHelper;

public class FontSettingsActivity extends BaseActivity {

    public FontSettingsFragment fontFragment;

    /**
     * Paints the toolbar and status bar dark with white title text.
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
        // Transitions and window features are set before super.onCreate and setContentView, as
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
        // The font scale is applied before setContentView so the inflated views use it.
        AppUtils.adjustFontScale(this, FontManager.getInstance(getApplicationContext()).fontSize);

        setContentView(mirario.diary.journal.R.layout.general_activity_layout);
        findViewById(mirario.diary.journal.R.id.fragment_frame).setPadding(0, AppUtils.getActionBarSize(this), 0, 0);

        // Runs applyNavigationMode after onCreate has returned.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                applyNavigationMode(true);
            }
        });

        FragmentManager mgr = getSupportFragmentManager();

        String tag = "frg_font";
        // Reuses a fragment kept across recreation instead of adding a second one.
        fontFragment = (FontSettingsFragment) mgr.findFragmentByTag(tag);
        if (null == fontFragment) {
            fontFragment = new FontSettingsFragment();
        }

        NotificationManagerCompat.from(this);

        AppUtils.replaceFragment(mgr, fontFragment, tag);

        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public final void onBackPressed() {
        // recreateRequested is a static flag on BaseActivity; when set, back opens the journal
        // screen instead of returning to the previous one.
        if (BaseActivity.recreateRequested) {
            openJournalScreen();
        } else {
            finishAfterTransition();
        }
    }
}
