/*
 * Date picker screen hosting a ChooseDateFragment, which receives this activity's launch extras as
 * arguments. The result goes back to the caller as RESULT_OK with a "date" string and a
 * "selectedBookId"; onCalendarTodayClicked builds it for the current date. The toolbar and menu
 * icons are always dark with white content, and selecting any options item closes the activity.
 */
package mirario.diary.journal.activity.date;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.calendar.ChooseDateFragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.R;
import mirario.diary.journal.common.BaseActivity;

import converters.DateUtils2;

import helper.ActivityHelper;

import java.util.Date;

import app.crypto.AppUtils;
import app.crypto.FontManager;

public class CalendarActivity extends BaseActivity {

    public ChooseDateFragment calendarFragment;


    @Override
    public final void applyToolbarTheme(final Toolbar toolbar) {
        // use theme dark color always
        final int color = getResources().getColor(R.color.theme_dark_primary);
        toolbar.setBackgroundColor(color);
        toolbar.setTitleTextColor(Color.WHITE);
        getTheme().applyStyle(R.style.DarkToolbar, true);

        getWindow().setStatusBarColor(color);

        final Drawable overflow_menu = toolbar.getOverflowIcon();
        if (overflow_menu != null) {
            // mutate gives this toolbar its own drawable state so the white filter does not tint
            // other users of the same icon.
            overflow_menu.mutate();
            overflow_menu.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        }


    }

    /**
     * Uses the fragment's activity, which is this one while the fragment is attached; the item
     * argument is not read. The date is DateUtils2.formatDate of the current time, and the book id
     * is whatever the fragment currently holds.
     */
    public void onCalendarTodayClicked(final MenuItem item) {

        // set the date to the current date
        final Activity activity = calendarFragment.getActivity();

        final Intent intent1 = new Intent();
        intent1.putExtra("date", DateUtils2.formatDate(new Date()));
        intent1.putExtra("selectedBookId", calendarFragment.selectedBookId);
        // return the result
        activity.setResult(RESULT_OK, intent1);
        // finish off
        activity.finishAfterTransition();

    }


    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // apply themes here
        ActivityHelper.applyTheme(this);

        AppUtils.adjustFontScale(this, FontManager.getInstance(getApplicationContext()).fontSize);
        setContentView(R.layout.general_activity_layout);

        // restyle the navigation bar
        new Handler().post(
                new Runnable() {
                    @Override
                    public final void run() {
                        // Runs after onCreate returns, once the content view is in place.
                        setNavigationMode(true);
                    }
                }
        );

        final FragmentManager fragmentManager = getSupportFragmentManager();
        // restore the calendar fragment if it already exists
        calendarFragment = (ChooseDateFragment) fragmentManager.findFragmentByTag("CALENDAR_FRAG");
        if (calendarFragment == null) {
            calendarFragment = new ChooseDateFragment();
        }

        // set the arguments, replace the previous fragment
        final Intent intent = getIntent();
        // Launch extras are passed on every creation, to a new or a restored fragment alike.
        calendarFragment.setArguments(intent.getExtras());

        AppUtils.replaceFragment(
                fragmentManager,
                calendarFragment,
                "CALENDAR_FRAG"
        );

        // log firebase events
        FirebaseAnalytics.getInstance(this);

    }


    /**
     * Left empty, so this screen adds nothing at this hook.
     */
    @Override
    public final void onBeforeContentAdded() {

    }


    @Override
    public final void onBackPressed() {
        // exit the activity
        finishAfterTransition();
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calendar_menu, menu);

        final int len = menu.size();

        // Each icon is mutated, then tinted white so it stays visible on the dark toolbar set in
        // applyToolbarTheme.
        for (int i = 0; i < len; i++) {

            final Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.mutate();
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
        }

        return true;
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Whichever item was chosen, the activity closes through onBackPressed, and true marks the
        // selection as handled.
        onBackPressed();
        return true;
    }

}
