/*
 * Shows the settings screen in one fragment frame, with shared-axis window transitions and two
 * view models taken from the application's factory. subPreference tells whether a sub-screen is
 * open, and back uses it to choose between returning to the main list and leaving.
 * showSettingsFragment returns to the main list, and the first time it ever runs it writes the
 * default values of the settings into the default preference file.
 */
package mirario.diary.journal.activity.settings;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.transition.Transition;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.preference.PreferenceManager;


import app.crypto.AppUtils;
import app.journal.viewmodel.EntryPagingViewModel;
import app.journal.viewmodel.JournalViewModel;
import app.journal.viewmodel.JournalViewModelFactory;
import app.settings.export.SettingsFragment;

import com.google.android.material.transition.platform.MaterialSharedAxis;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.common.BaseActivity;

import helper.ActivityHelper;

public class SettingsActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance of this activity. When it is non-null, back
     * returns to the main list instead of leaving.
     */
    public static String subPreference = null;

    /**
     * Paints the toolbar and the status bar in the dark primary color, with a white title.
     */
    @Override
    public final void applyToolbarTheme(Toolbar toolbar) {
        final int color = getResources().getColor(R.color.theme_dark_primary);
        toolbar.setBackgroundColor(color);
        toolbar.setTitleTextColor(Color.WHITE);
        getWindow().setStatusBarColor(color);
    }

    public JournalViewModelFactory viewModelFactory;

    public EntryPagingViewModel settingsViewModel;

    public JournalViewModel auxViewModel;

    public final void showSettingsFragment() {
        subPreference = null;

        NotificationManagerCompat.from(this);

        // Reuses a fragment already registered under the tag, such as one restored after
        // recreation, instead of creating another.
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("SETTINGS_FRAG");

        if (fragment == null) fragment = new SettingsFragment();

        final FragmentManager fm = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fm.beginTransaction();

        fragmentTransaction.replace(R.id.fragment_frame, fragment, "SETTINGS_FRAG");
        fragmentTransaction.commit();

        // This is the file name that getDefaultSharedPreferences uses, so the defaults land where
        // the rest of the app reads its settings.
        String defaultSharedPrefName = getPackageName() + "_preferences";
        // A separate file holds only the flag that records that the defaults were written.
        SharedPreferences prefs = getSharedPreferences("_has_set_default_values", MODE_PRIVATE);

        if (!prefs.getBoolean("_has_set_default_values", false)) {

            // write the default values of the settings screen once
            PreferenceManager preferenceManager = new PreferenceManager(this);
            preferenceManager.setSharedPreferencesName(defaultSharedPrefName);
            preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);
            // Inflating the settings XML against that file lets each preference store its default
            // value when its key is absent; the inflated hierarchy itself is not kept.
            preferenceManager.inflateFromResource(this, R.xml.settings_menu, null);

            prefs.edit().putBoolean("_has_set_default_values", true).apply();

        }

    }


    @Override
    public void goToPremium(View view) {
        super.goToPremium(view);
        // firebaseAnalytics comes from BaseActivity, and the event is logged after the base class
        // has handled the click.
        AppUtils.logFirebaseEventName(firebaseAnalytics, "PREMIUM_FONT_CLICK");
    }

    /**
     * From a sub-screen, back shows the main list again. From the main list it opens the journal
     * screen when recreateRequested is set, and otherwise finishes with the return transition.
     */
    @Override
    public final void onBackPressed() {
        if (subPreference != null) {
            logAnalyticsEvent("s_back_main");
            showSettingsFragment();
        } else {
            logAnalyticsEvent("s_back");
            if (recreateRequested) {
                openJournalScreen();
            } else {
                finishAfterTransition();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        // Transitions and the content-transitions feature are set up before super.onCreate and
        // setContentView, because requestFeature must come before any content is added.
        getWindow().setAllowEnterTransitionOverlap(true);

        getWindow().requestFeature(android.view.Window.FEATURE_CONTENT_TRANSITIONS);

        // The enter transition moves forward along the Y axis and the return transition moves
        // backward, both on the outer frame only.
        Transition enterTransition = new MaterialSharedAxis(MaterialSharedAxis.Y, true);
        enterTransition.addTarget(R.id.fragment_frame_outer);
        getWindow().setEnterTransition(enterTransition);

        Transition returnTransition = new MaterialSharedAxis(MaterialSharedAxis.Y, false);
        returnTransition.addTarget(R.id.fragment_frame_outer);
        getWindow().setReturnTransition(returnTransition);

        ActivityHelper.prepare(this);

        super.onCreate(savedInstanceState);

        if (savedInstanceState != null)
            subPreference = savedInstanceState.getString("subpref");

        setContentView(R.layout.general_activity_layout);

        final View inflatedContent = findViewById(R.id.fragment_frame);
        // Top padding of one action bar height keeps the fragment content below the toolbar.
        inflatedContent.setPadding(0, AppUtils.getActionBarSize(this), 0, 0);

        // Posted so that setNavigationMode runs after onCreate has returned, on a later pass of
        // the main thread's message queue.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                setNavigationMode(true);
            }
        });

        DiaryApplication app = (DiaryApplication) getApplication();

        viewModelFactory = app.appComponents.viewModelFactoryProvider.get();

        // Both view models are scoped to this activity, so anything that asks for them through
        // this activity gets the same instances, and they outlive configuration changes.
        settingsViewModel = ViewModelProviders.of(this, viewModelFactory).get(EntryPagingViewModel.class);

        auxViewModel = ViewModelProviders.of(this, viewModelFactory).get(JournalViewModel.class);

        showSettingsFragment();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // tint the menu icons white
        for (int i = 0; i < menu.size(); i++) {
            // mutate gives this icon its own drawable state, so the white filter does not change
            // other users of the same drawable resource.
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("subpref", subPreference);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPurchaseStateChanged(boolean hasPurchase, String purchaseToken, String secretCode) {
        super.onPurchaseStateChanged(hasPurchase, purchaseToken, secretCode);
    }


}
