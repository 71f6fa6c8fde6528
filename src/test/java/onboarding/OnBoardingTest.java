/*
 * Walks a fresh install from the journal screen through onboarding to the background settings. The
 * journal screen starts OnBoardingActivity. Its first continue moves the pager to page 1, where
 * tapping the reminder card opens a time picker. Choosing 7:45 updates the card text, stores the
 * reminder preference and schedules an alarm. The second continue opens
 * ChangeBackgroundSettingsActivity, clears the onboard flag and sets ob_prem.
 */
package onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import app.crypto.AppUtils;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.onboard.OnBoardingActivity;
import mirario.diary.journal.activity.settings.submenus.ChangeBackgroundSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/** First run: the two onboarding pages, the first reminder, then the background choice. */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingTest {

    @Test
    public void newInstallWalksOnboardingWithAReminderToTheBackgroundScreen() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Lets the shadow alarm manager report that exact alarms may be scheduled, so that the
        // reminder alarm gets set.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        JournalScreenActivity journal = Robolectric.buildActivity(JournalScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no onboarding preference stored yet, opening the journal starts onboarding.
        Intent start = shadowOf(journal).getNextStartedActivity();
        assertEquals(OnBoardingActivity.class.getName(), start.getComponent().getClassName());

        // The onboarding activity is built from the intent the journal screen started, so it gets
        // the same extras.
        OnBoardingActivity activity = Robolectric.buildActivity(OnBoardingActivity.class, start).setup().get();
        activity.findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.pager.getCurrentItem());
        activity.findViewById(R.id.ob_reminder_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to 7:45 before the positive button confirms it.
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The card shows the time formatted the app's own way.
        assertEquals(AppUtils.formatTime(app, 7, 45),
                ((TextView) activity.findViewById(R.id.ob_reminder_text)).getText().toString());
        // The reminder is stored as hour, minute and message joined by colons, with the message's
        // spaces stored as plus signs.
        assertEquals("7:45:Time+to+write+in+your+diary", prefs.getString("daily_reminders", null));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // For 7:45, the alarm's PendingIntent carries request code 745.
        assertEquals(745, shadowOf(alarms.getNextScheduledAlarm().operation).getRequestCode());

        activity.findViewById(R.id.btn_continue).performClick();
        // The second continue leaves onboarding for the background screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChangeBackgroundSettingsActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.getBoolean("onboard", true));
        assertTrue(prefs.getBoolean("ob_prem", false));
        ChangeBackgroundSettingsActivity background =
                Robolectric.buildActivity(ChangeBackgroundSettingsActivity.class, next).setup().get();
        // Arriving from onboarding, the background screen shows its bottom layout.
        assertEquals(View.VISIBLE, background.findViewById(R.id.cb_layout_bottom).getVisibility());
    }
}
