/*
 * Runs a two-page onboarding flow. onCreate builds one OnBoardingItem per title, description and
 * icon, hands them and a permission launcher to an OnBoardingPagerAdapter in a ViewPager, and adds
 * one dot ImageView per adapter page. The page change listener repaints the dots and records
 * previousPage, the continue button advances pages and on the last page stores onboarding
 * preferences and opens ChangeBackgroundSettingsActivity, and back steps to the previous page
 * until the first. onPause dismisses timePickerDialog when it is set.
 */
package mirario.diary.journal.activity.onboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import androidx.core.content.ContextCompat;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.settings.submenus.ChangeBackgroundSettingsActivity;

import dialogs.TimePickerDialogFragment;

import androidx.core.content.res.ResourcesCompat;

import helper.ActivityHelper;

import java.util.ArrayList;

import logging.Logger;

import onboarding.OnBoardingItem;
import onboarding.OnBoardingPagerAdapter;

import app.crypto.AppUtils;

public class OnBoardingActivity extends AppCompatActivity {
    /**
     * Number of indicator dots, set from adapter.getCount() at the end of onCreate and used as the
     * bound of both dot loops.
     */
    public int dotCount;
    public LinearLayout dotsContainer;
    public ActivityResultLauncher<String> permissionLauncher;
    public ViewPager pager;
    public OnBoardingPagerAdapter adapter = null;
    /**
     * One-based number of the last selected page (position + 1), written by onPageSelected; starts
     * at 0.
     */
    public int previousPage = 0;
    public final ArrayList<OnBoardingItem> pages = new ArrayList<>();
    public ImageView[] dots = null;
    /**
     * Only read in onPause, where it is dismissed if not null.
     */
    public TimePickerDialogFragment timePickerDialog = null;

    @Override
    public final void onBackPressed() {
        // On page 0 the default back behavior runs; on any later page back scrolls one page left
        // with animation, e.g. from page 1 to page 0.
        int currentItem = this.pager.getCurrentItem();
        if (currentItem == 0) {
            super.onBackPressed();
        } else {
            this.pager.setCurrentItem(currentItem - 1, true);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ActivityHelper.prepare(this);
        setContentView(R.layout.activity_on_boarding);
        try {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what the navigation bar
            // color below needs in order to apply. Failures in this block are ignored.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setNavigationBarColor(getResources().getColor(android.R.color.black));
        } catch (Exception ignored) {
        }
        // SYSTEM_UI_FLAG_FULLSCREEN hides the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        Button button = (Button) findViewById(R.id.btn_continue);
        this.pager = (ViewPager) findViewById(R.id.pager_introduction);
        this.dotsContainer = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        // The three arrays are read in parallel by index, so each must hold at least as many
        // entries as the loop bound of 2.
        int[] titles = {R.string.tutorial_start1, R.string.daily_reminder_title};
        int[] descriptions = {R.string.onboard_welcome_desc, R.string.onboard_reminder};
        int[] icons = {R.drawable.ic_onboard_page1, R.drawable.ic_onboard_page2};
        for (int i = 0; i < 2; i++) {
            OnBoardingItem onBoardingItem = new OnBoardingItem();
            onBoardingItem.iconRes = icons[i];
            onBoardingItem.title = getResources().getString(titles[i]);
            onBoardingItem.description = getResources().getString(descriptions[i]);
            this.pages.add(onBoardingItem);
        }
        try {
            // A loading failure is swallowed so a missing font does not stop onCreate.
            ResourcesCompat.getFont(this, R.font.varelaround);
        } catch (Exception ignored) {
        }
        // Registration happens in onCreate, before the activity is started, as the Activity Result
        // API requires.
        ActivityResultLauncher<String> launcher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new BooleanResultCallback());
        this.permissionLauncher = launcher;
        // The activity captured for the click listener's calls that need a Context.
        final OnBoardingActivity host = this;
        this.adapter = new OnBoardingPagerAdapter(this, this.pages, launcher);
        this.pager.setAdapter(this.adapter);
        this.pager.setCurrentItem(0);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int state) {
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // Every dot is reset to unselected and then only the one at position is marked, so
                // exactly one dot shows as selected.
                for (int index = 0; index < OnBoardingActivity.this.dotCount; index++) {
                    OnBoardingActivity.this.dots[index].setImageDrawable(ContextCompat.getDrawable(OnBoardingActivity.this, R.drawable.non_selected_item_dot));
                }
                OnBoardingActivity.this.dots[position].setImageDrawable(ContextCompat.getDrawable(OnBoardingActivity.this, R.drawable.selected_item_dot));
                // page is one-based: selecting position 0 gives page 1.
                int page = position + 1;
                if (!(page == OnBoardingActivity.this.dotCount && OnBoardingActivity.this.previousPage == OnBoardingActivity.this.dotCount - 1)
                        && page == OnBoardingActivity.this.dotCount - 1) {
                    int lastPage = OnBoardingActivity.this.previousPage;
                }
                // Stored for the next selection; e.g. moving from position 0 to 1 leaves
                // previousPage at 2.
                OnBoardingActivity.this.previousPage = page;
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    // On position 1, the last of the two pages, the click logs ob_c_1, stores the
                    // preferences and opens the background settings; otherwise it logs ob_c_0 on
                    // position 0 and scrolls one page forward.
                    int currentItem = OnBoardingActivity.this.pager.getCurrentItem();
                    if (currentItem == 1) {
                        AppUtils.logFirebaseEvent(host, "ob_c_1", null);
                        // commit() writes onboard=false and ob_prem=true synchronously, so both
                        // are stored before the next activity starts.
                        PreferenceManager.getDefaultSharedPreferences(host).edit().putBoolean("onboard", false).putBoolean("ob_prem", true).commit();
                        Intent intent = new Intent(host, ChangeBackgroundSettingsActivity.class);
                        // from_onboard tells the settings screen it was opened from this flow.
                        intent.putExtra("from_onboard", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        OnBoardingActivity.this.startActivity(intent);
                        return;
                    }
                    if (currentItem == 0) {
                        AppUtils.logFirebaseEvent(host, "ob_c_0", null);
                    }
                    OnBoardingActivity.this.pager.setCurrentItem(currentItem + 1, true);
                } catch (Exception e) {
                    Logger.logException(e, "buttonContinue on click");
                }
            }
        });
        // The dot count comes from the adapter, not the pages list, so the dots follow whatever
        // count the adapter reports.
        this.dotCount = this.adapter.getCount();
        this.dots = new ImageView[this.dotCount];
        for (int index = 0; index < this.dotCount; index++) {
            this.dots[index] = new ImageView(this);
            this.dots[index].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_selected_item_dot));
            // The margins of 6 are raw pixels, not dp.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(6, 0, 6, 0);
            this.dotsContainer.addView(this.dots[index], layoutParams);
        }
        // The page listener was added after setCurrentItem(0), so it never fired for the first
        // page; the first dot is marked here instead.
        this.dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_item_dot));
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.timePickerDialog != null) {
            this.timePickerDialog.dismiss();
        }
    }
}
