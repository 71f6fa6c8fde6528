package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.export.ScreenLockSettingsFragment;
import app.journal.fragment.DayPages;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.settings.submenus.ExportSettingsActivity;
import mirario.diary.journal.common.BaseActivity;

/** The preference screens opened from the drawer show their first row below the toolbar. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarRoomTest {

    private final DayPages pages = new DayPages();

    @After
    public void close() {
        pages.close();
    }

    @Test
    public void eachPreferenceListStartsBelowTheToolbarAndItsRowsTakeATap() throws Exception {
        JournalScreenActivity journal = pages.start();
        for (int item : new int[]{R.id.nav_reminder, R.id.nav_backup, R.id.nav_font}) {
            firstRowBelowToolbar(fromDrawer(journal, item));
        }

        BaseActivity settings = fromDrawer(journal, R.id.nav_settings);
        tap(settings, row(settings, 1));
        Intent export = shadowOf(settings).getNextStartedActivity();
        assertEquals(ExportSettingsActivity.class.getName(), export.getComponent().getClassName());
        firstRowBelowToolbar(Robolectric.buildActivity(ExportSettingsActivity.class, export).setup().get());

        BaseActivity lock = fromDrawer(journal, R.id.nav_lock);
        tap(lock, row(lock, 0));
        ScreenLockSettingsFragment fragment = (ScreenLockSettingsFragment) lock.getSupportFragmentManager().findFragmentByTag("sllfrg");
        assertTrue(fragment.passwordDialog.getDialog().isShowing());
    }

    private static BaseActivity fromDrawer(JournalScreenActivity journal, int item) throws Exception {
        journal.drawerLayout.openDrawer(GravityCompat.START, false);
        journal.navigationView.getMenu().performIdentifierAction(item, 0);
        journal.drawerLayout.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(journal).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        BaseActivity activity = (BaseActivity) Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(BaseActivity activity, int position) {
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_frame);
        return list.getListView().getChildAt(position);
    }

    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    private static void firstRowBelowToolbar(BaseActivity activity) {
        View toolbar = activity.findViewById(R.id.toolbar_holder);
        assertTrue(top(row(activity, 0)) >= top(toolbar) + toolbar.getHeight());
    }

    /** A finger down and up on the middle of the view, as the screen receives it. */
    private static void tap(Activity activity, View view) {
        float x = view.getWidth() / 2f;
        float y = top(view) + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View screen = activity.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
