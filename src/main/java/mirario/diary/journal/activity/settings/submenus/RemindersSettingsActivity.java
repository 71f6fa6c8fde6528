/*
 * Hosts the reminders settings screen in a shared-axis animated window with a dark toolbar.
 * onCreate sets up the transitions, font scale, layout and deferred navigation mode, then installs
 * a RemindersSettingsFragment found or created under the tag "remfrg". Back finishes with the
 * return animation.
 */
package mirario.diary.journal.activity.settings.submenus;

import app.export.RemindersSettingsFragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.crypto.AppUtils;
import app.crypto.FontManager;

import com.google.android.material.transition.platform.MaterialSharedAxis;
import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.common.BaseActivity;

import helper.ActivityHelper;

public class RemindersSettingsActivity extends BaseActivity {

    public RemindersSettingsFragment remindersFragment;

    /**
     * Paints the toolbar and status bar in the dark primary color, with white title text.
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
        // Window features and transitions are set before super.onCreate and setContentView, since
        // requestFeature fails afterwards.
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
        // Offsets the fragment frame by the action bar height.
        findViewById(mirario.diary.journal.R.id.fragment_frame).setPadding(0, AppUtils.getActionBarSize(this), 0, 0);

        // Posting defers applyNavigationMode until after onCreate returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                applyNavigationMode(true);
            }
        });

        FragmentManager mgr = getSupportFragmentManager();

        String tag = "remfrg";
        // After recreation the existing fragment is reused, so replaceFragment does not stack a
        // duplicate.
        remindersFragment = (RemindersSettingsFragment) mgr.findFragmentByTag(tag);
        if (null == remindersFragment) {
            remindersFragment = new RemindersSettingsFragment();
        }

        AppUtils.replaceFragment(mgr, remindersFragment, tag);

        FirebaseAnalytics.getInstance(this);
    }

    @Override
    public final void onBackPressed() {
        // Plays the return transition set in onCreate before closing.
        finishAfterTransition();
    }
}
