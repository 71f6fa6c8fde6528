/*
 * Covers daily reminders through their screens and Robolectric's alarm and notification shadows.
 * On the list screen, reminders are added and edited by picking times in a dialog and are deleted
 * by swiping rows. A free user with two reminders sees a premium message. A boot broadcast
 * schedules the stored reminders, and firing one posts a notification and sets the next day. A
 * monthly reminder skips a month that lacks its day, and the sound switches swap the notification
 * channel. Alarms are compared as a map of request code to local time.
 */
package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import app.export.RemindersSettingsFragment;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.password.PasswordActivity;
import mirario.diary.journal.activity.reminder.RemindersActivity;
import mirario.diary.journal.activity.settings.ReminderReceiver;
import mirario.diary.journal.activity.settings.submenus.RemindersSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

import java.util.HashMap;
import java.util.Map;

/** Daily reminders: the list screen, its premium limit, the alarm receiver and the sound settings. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Shadow of the app's AlarmManager; each test reads the alarms that the code under test
     * scheduled from here.
     */
    private final ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));

    @Before
    public void allowExactAlarms() {
        // Runs before every test, so each one starts with exact alarms permitted on the shadow.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    @Test
    public void remindersAreAddedEditedAndDeletedWithTheirAlarms() {
        RemindersActivity activity = Robolectric.buildActivity(RemindersActivity.class).setup().get();
        RemindersFragment fragment = activity.reminderFragment;
        // Each tap on the add button opens a time picker. The request code is hour times 100 plus
        // minute, so 13:00 gives 1300 and 1:30 gives 130.
        fragment.fabMenu.performClick();
        pickTime(13, 0);
        fragment.fabMenu.performClick();
        pickTime(1, 30);
        assertEquals(Map.of(130, "01:30", 1300, "13:00"), alarmTimes());
        // With two reminders stored, the add button is hidden.
        assertTrue(fragment.fabMenu.isOrWillBeHidden());

        RecyclerView list = activity.findViewById(R.id.recycler_reminders);
        // Row 1 is the 13:00 reminder because the list is ordered by time with 01:30 first;
        // deleting it leaves only code 130.
        swipeOpenAndTap(list, 1, R.id.delete_task);
        assertEquals(Map.of(130, "01:30"), alarmTimes());
        swipeOpenAndTap(list, 0, R.id.edit_task);
        pickTime(22, 0);
        assertEquals(Map.of(2200, "22:00"), alarmTimes());
        // The stored list keeps hour and minute as unpadded numbers, so 22:00 is saved as "22:0".
        // Editing replaced the old entry rather than adding one.
        assertEquals("22:0", prefs.getString("daily_reminders", null));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void freeUserWithTwoRemindersGetsThePremiumMessageInsteadOfTheAddButton() {
        // Two reminders stored ahead in the same unpadded hour:minute form, separated by a comma.
        prefs.edit().putString("daily_reminders", "8:30,21:5").commit();
        RemindersActivity activity = Robolectric.buildActivity(RemindersActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.alarm_premium_message).getVisibility());
        assertTrue(activity.reminderFragment.fabMenu.isOrWillBeHidden());
    }

    @Test
    public void firedReminderPostsItsNotificationAndSetsTheNextDayAndBootSetsAllAgain() throws Exception {
        // Due a minute ago with seconds cleared, so the time written to preferences matches the
        // scheduled alarm exactly and the alarm can be fired at once.
        LocalDateTime due = LocalDateTime.now().withSecond(0).withNano(0).minusMinutes(1);
        // A third field carries the text, URL-encoded: %2C is a comma and + a space, so the
        // notification reads "Mood, notes".
        prefs.edit().putString("daily_reminders", due.getHour() + ":" + due.getMinute() + ":Mood%2C+notes").commit();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // For example, 7:45 gives code 745. The same number identifies the notification below.
        int code = due.getHour() * 100 + due.getMinute();
        assertEquals(Map.of(code, due.toLocalTime().toString()), alarmTimes());

        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(code);
        assertEquals("Mood, notes", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(PasswordActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // After firing, the next alarm is the same time one day later, taken in the system zone
        // and compared in epoch milliseconds.
        long tomorrow = due.plusDays(1).atZone(ZoneId.systemDefault()).toEpochSecond() * 1000L;
        assertEquals(tomorrow, alarms.getNextScheduledAlarm().triggerAtTime);
    }

    /** The time library reads the framework clock here, so the test sets the day. */
    @Test
    @Config(instrumentedPackages = "org.threeten.bp")
    public void aMonthlyReminderOnThe30thThatWentOffOnTheLastOfFebruaryComesBackOnMarch30() {
        // The clock stands 30 seconds past 20:00 on the last day of February, just after that
        // day's alarm went off.
        SystemClock.setCurrentTimeMillis(LocalDateTime.of(2027, 2, 28, 20, 0, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        // A reminder at 20:00 with request code 2000. The expected next alarm skips the rest of
        // February, which has no 30th, and lands on the 30th of March.
        ReminderReceiver.scheduleReminder(context, 20, 0, 0, 2000, 2000, "Diary", "Write", "#000000", null, 30, null, 1, null);
        assertEquals(LocalDateTime.of(2027, 3, 30, 20, 0),
                LocalDateTime.ofInstant(Instant.ofEpochMilli(alarms.getNextScheduledAlarm().triggerAtTime), ZoneId.systemDefault()));
    }

    @Test
    public void soundAndVibrateSwitchesReplaceTheChannel() {
        RemindersSettingsActivity activity = Robolectric.buildActivity(RemindersSettingsActivity.class).setup().get();
        RemindersSettingsFragment fragment = activity.remindersFragment;
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Turning vibrate on and then sound off changes the stored channel id each time. The old
        // channel is deleted and a new one without sound but with vibration takes its place.
        fragment.findPreference("daily_reminder_vibrate").performClick();
        assertEquals("r_s_v", prefs.getString("rem_chan_pref", null));
        fragment.findPreference("daily_reminder_sound").performClick();
        assertEquals("r_n_v", prefs.getString("rem_chan_pref", null));
        assertNull(notifications.getNotificationChannel("r_n_v").getSound());
        assertTrue(notifications.getNotificationChannel("r_n_v").shouldVibrate());
        assertNull(notifications.getNotificationChannel("r_s_v"));

        // The daily reminders row opens the list screen.
        fragment.findPreference("daily_reminders").performClick();
        assertEquals(RemindersActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void pickTime(int hour, int minute) {
        // Idling first lets the dialog show. Idling after the confirm click runs the saving and
        // alarm work it posted.
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The request code of each scheduled alarm with the local time it goes off at. */
    private Map<Integer, String> alarmTimes() {
        Map<Integer, String> times = new HashMap<>();
        // Keyed by request code, so two alarms with the same code would appear as one entry.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            times.put(shadowOf(alarm.operation).getRequestCode(),
                    Instant.ofEpochMilli(alarm.triggerAtTime).atZone(ZoneId.systemDefault()).toLocalTime().toString());
        }
        return times;
    }

    /** Drags the row at position to the left until its buttons show, then taps one of them. */
    private static void swipeOpenAndTap(RecyclerView list, int position, int buttonId) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Starts 10 px inside the row's right edge at half its height; a short move and then a
        // long one drag the row 400 px left before release.
        float x = row.getRight() - 10;
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_MOVE, x - 40, y);
        touch(list, MotionEvent.ACTION_MOVE, x - 400, y);
        touch(list, MotionEvent.ACTION_UP, x - 400, y);
        View button = row.findViewById(buttonId);
        int[] at = new int[2];
        int[] listAt = new int[2];
        button.getLocationInWindow(at);
        list.getLocationInWindow(listAt);
        // The button's window position minus the list's gives coordinates inside the list, which
        // is where the touch events are dispatched; the tap goes to the button's center.
        float bx = at[0] - listAt[0] + button.getWidth() / 2f;
        float by = at[1] - listAt[1] + button.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, bx, by);
        touch(list, MotionEvent.ACTION_UP, bx, by);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0. The event comes from a pool, so it is
        // recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
