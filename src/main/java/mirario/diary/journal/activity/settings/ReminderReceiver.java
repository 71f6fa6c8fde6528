/*
 * Stores daily reminder times in the default preferences, turns each one into a single exact
 * alarm, and posts a notification when that alarm fires. loadReminders parses the
 * "hour:minute[:template]" list that serializeReminders writes. scheduleAllReminders passes each
 * entry to scheduleReminder as a weekly reminder set for every day. scheduleReminder works out the
 * next matching minute for a weekly, monthly or yearly rule and sets an alarm whose broadcast
 * carries the whole rule in its extras. onReceive posts the notification from those extras and
 * calls scheduleReminder again, so each firing sets the next one, while boot and exact-alarm
 * permission broadcasts rebuild all stored reminders.
 */
package mirario.diary.journal.activity.settings;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Pair;

import androidx.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.crypto.AppUtils;
import app.crypto.Triple;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.password.PasswordActivity;

import org.threeten.bp.DateTimeException;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.TemporalAdjusters;

import timber.log.Timber;

import converters.DateUtils2;

public class ReminderReceiver extends BroadcastReceiver {

    /**
     * Builds the same intent as scheduleReminder (same class, action and request code) so the
     * lookup finds the pending alarm; extras are not part of PendingIntent matching, so they can
     * be left out. With FLAG_NO_CREATE the lookup returns null when no such alarm exists, and then
     * nothing is cancelled.
     */
    public static void cancelAlarm(Context context, int requestCode) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction("mirario.diary.journal.event.REMINDER");

        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (alarmIntent != null && alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }
    }

    /**
     * Writes each reminder as hour:minute, adds :template only when a template is set, and joins
     * the entries with commas. For example, [(8,30,null),(21,5,"a b")] gives "8:30,21:5:a+b". An
     * empty list gives null, not an empty string.
     */
    public static String serializeReminders(List<Triple<Integer, Integer, String>> reminders) {
        final StringBuilder stringBuilder = new StringBuilder();
        if (!reminders.isEmpty()) {
            for (Triple<Integer, Integer, String> time : reminders) {
                stringBuilder.append(time.first);
                stringBuilder.append(":");
                stringBuilder.append(time.second);
                if (time.third != null) {
                    try {
                        stringBuilder.append(":");
                        // URL encoding turns ',' into %2C and ':' into %3A, so a template cannot
                        // clash with the separators that loadReminders splits on.
                        stringBuilder.append(URLEncoder.encode(time.third, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        Timber.e(e);
                    }
                }
                stringBuilder.append(",");
            }
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            return stringBuilder.toString();
        }
        return null;
    }

    /**
     * Durations in milliseconds, starting with the delay before the first buzz: no delay, 250 on,
     * 250 off, 250 on. The channel uses it on Android O and later, and each notification uses it
     * below O.
     */
    public static final long[] VIBRATION_PATTERN = {0, 250, 250, 250};

    /**
     * An app cannot change a channel's sound or vibration once the channel exists. Each
     * combination of the two preferences therefore gets its own channel id: when the preferences
     * change, a new channel is created and the old one is deleted. Below Android O there are no
     * channels, and showNotification applies these settings to each notification instead.
     */
    public static void ensureNotificationChannel(Context context) {

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean useSound = sharedPreferences.getBoolean("daily_reminder_sound", true);
        final boolean vibrate = sharedPreferences.getBoolean("daily_reminder_vibrate", false);
        final String currentChannelName = sharedPreferences.getString("rem_chan_pref", null);
        /**
         * channel id: "r_", then "s_" (sound) or "n_" (no sound), then "v" (vibrate) or "n" (no vibration)
         */
        final StringBuilder nameBuild = new StringBuilder("r_");
        if (useSound) nameBuild.append("s_");
        else nameBuild.append("n_");
        if (vibrate) nameBuild.append("v");
        else nameBuild.append("n");

        final String channelName = nameBuild.toString();

        // Runs only when no channel is recorded yet or the preferences now give a different id;
        // for example, turning vibration on changes "r_s_n" to "r_s_v".
        if (currentChannelName == null || !currentChannelName.equals(channelName)) {
            // create it, or delete and recreate
            sharedPreferences.edit().putString("rem_chan_pref", channelName).commit();

            final String CHANNEL_ID = channelName;
            final CharSequence CHANNEL_NAME = context.getString(R.string.reminders);
            final NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            if (vibrate) {
                notificationChannel.setVibrationPattern(VIBRATION_PATTERN);
                notificationChannel.enableVibration(true);
            }
            if (useSound) {
                final AudioAttributes att = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build();
                notificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), att);
            } else {
                notificationChannel.setSound(null, null);
            }

            final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

            // The old channel is deleted only after its replacement exists, and a failure here is
            // ignored because the new id is already recorded.
            if (currentChannelName != null) {
                try {
                    notificationManager.deleteNotificationChannel(currentChannelName);
                } catch (Exception ignored) {
                }
            }
        }
    }


    /**
     * Parses the "daily_reminders" preference back into (hour, minute, template) triples. A
     * missing or empty value gives an empty list, never null.
     */
    public static List<Triple<Integer, Integer, String>> loadReminders(Context context) {
        String rms = PreferenceManager.getDefaultSharedPreferences(context).getString("daily_reminders", null);
        final List<Triple<Integer, Integer, String>> allReminders = new ArrayList<>();
        if (rms != null && !rms.isEmpty()) {
            // The pieces between commas are first joined back together: a piece with no ':' cannot
            // start a reminder, so the comma before it belonged to raw template text.
            String[] reminders = rms.split(",");
            final StringBuilder stringBuilder = new StringBuilder();
            for (int ii = 0; ii < reminders.length; ii++) {
                String currentString = reminders[ii];
                int count = 0;
                for (int i = 0; i < currentString.length(); i++) {
                    if (currentString.charAt(i) == ':') {
                        count++;
                    }
                }
                if (count < 1) {
                    try {
                        // no ':' here, so the comma was part of the previous template text: encode it back into it
                        stringBuilder.append(URLEncoder.encode("," + currentString, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        Timber.e(e);
                    }
                } else {
                    stringBuilder.append(",");
                    stringBuilder.append(currentString);
                }
            }
            // Removes the leading comma added before the first piece. For example, "8:30:a,b"
            // becomes ",8:30:a" plus "%2Cb", then "8:30:a%2Cb", and its template decodes to "a,b".
            stringBuilder.deleteCharAt(0);

            reminders = stringBuilder.toString().split(",");

            // The set drops exact duplicate entries, and its iteration order is unspecified, so
            // the result need not follow the stored order.
            HashSet<String> hashSet = new HashSet<>(Arrays.asList(reminders));
            for (String time : hashSet) {
                String[] times = time.split(":");
                String template;
                if (times.length >= 3) {
                    template = times[2];
                } else {
                    template = null;
                }
                try {
                    if (template != null) {
                        template = URLDecoder.decode(template, "utf-8");
                    }
                    allReminders.add(new Triple<Integer, Integer, String>(Integer.valueOf(times[0]), Integer.valueOf(times[1]), template));
                } catch (Exception e) {
                    // An entry whose hour or minute is not a number, or that has no minute, is
                    // logged and skipped; the other entries still load.
                    Timber.e(e, "invalid reminder time %s", time);
                }
            }

        }
        return allReminders;
    }

    /**
     * Called on every app start. Alarms are dropped when the app is stopped or updated, so every
     * stored reminder is set again.
     */
    public static void startReminder(Context context) {
        scheduleAllReminders(context);
    }

    /**
     * Sets an alarm for each stored reminder on all seven days, with no day of month, date or
     * book. Calling this again adds no duplicate alarms for unchanged entries: the request code
     * comes from the time, and setting an alarm with a matching pending intent replaces the
     * earlier one.
     */
    public static void scheduleAllReminders(Context context) {
        final List<Triple<Integer, Integer, String>> allReminders = loadReminders(context);
        if (!allReminders.isEmpty()) {
            for (Triple<Integer, Integer, String> time : allReminders) {
                final int hour = time.first;
                final int minute = time.second;
                final String contentTitle = context.getString(R.string.daily_reminder_title);
                final String contentText;
                // A reminder with no template shows the default reminder text; otherwise the
                // template text itself is the notification body.
                if (time.third == null) {
                    contentText = context.getString(R.string.reminder_text);
                } else {
                    contentText = time.third;
                }
                // The primary color travels as a hex string, which showNotification parses back;
                // onReceive treats a missing color as a broken alarm.
                final String color = AppUtils.toHexString(AppUtils.getPrimaryColor(context));
                // hour * 100 + minute: 8:30 gives 830 and 21:05 gives 2105, so each time has its
                // own id.
                final int notificationId = time.first * 100 + time.second;
                final int requestCode = time.first * 100 + time.second;

                // 127: every day of the week
                ReminderReceiver.scheduleReminder(context, hour, minute, 127, notificationId, requestCode, contentTitle, contentText, color, null, null, null, 0, null);

            }
        }
    }

    /**
     * Works out when this rule next fires and sets one exact alarm for that time. The alarm does
     * not repeat by itself, so onReceive calls this again after each firing. repeatFrequency picks
     * the rule: 0 uses the day bits in weekSchedule, 1 the day of month in domSchedule, and 2 the
     * month and day of the date string in doySchedule. If no time is found, or any step throws, no
     * alarm is set.
     */
    public static void scheduleReminder(final Context context, final int hour, final int minute, final int weekSchedule, final int notificationId, final int requestCode, final String contentTitle, final String contentText, final String color, final String template, final Integer domSchedule, final String doySchedule, final int repeatFrequency, final Long bookId) {
        ensureNotificationChannel(context);

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // On API 31 and later this returns without an alarm until exact alarms are allowed; when
        // that permission changes, onReceive reschedules every stored reminder.
        if (Build.VERSION.SDK_INT >= 31 && !alarmManager.canScheduleExactAlarms()) {
            // still do not have permission to schedule exact alarms
            return;
        }

        final Intent intent = new Intent(context, ReminderReceiver.class);
        intent.setAction("mirario.diary.journal.event.REMINDER");
        intent.putExtra("hourOfDay", hour);
        intent.putExtra("minute", minute);
        intent.putExtra("weekSchedule", weekSchedule);
        intent.putExtra("repeatFrequency", repeatFrequency);
        intent.putExtra("domSchedule", domSchedule);
        intent.putExtra("doySchedule", doySchedule);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("color", color);
        intent.putExtra("contentTitle", contentTitle);
        intent.putExtra("contentText", contentText);
        intent.putExtra("templateName", template);
        intent.putExtra("bookId", bookId);

        // The request code identifies the alarm. Reusing it with FLAG_UPDATE_CURRENT replaces the
        // extras of the earlier pending intent, and cancelAlarm finds the alarm by the same code.
        final PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // repeatFrequency is 0 for repeat every week, 1 for month, 2 for year

        OffsetDateTime dt = null;
        try {
            // Today at the requested hour and minute, with seconds and smaller units zeroed; the
            // branches below move it to the right day.
            OffsetDateTime next = OffsetDateTime.now().truncatedTo(ChronoUnit.MINUTES).withHour(hour).withMinute(minute);
            if (repeatFrequency == 0) {
                // repeat on selected days
                final int dow = next.getDayOfWeek().getValue() - 1;
                int startFrom;
                if (dow == 6) startFrom = 0;
                else startFrom = dow + 1;
                // the time already passed today, so start searching from the following day
                int add = 0;
                // Within the same minute the target already counts as passed, because next has
                // zero seconds; the search then starts one day later.
                if (next.isBefore(OffsetDateTime.now())) {
                    startFrom++;
                    startFrom %= 7;
                    add++;
                }
                // one bit of weekSchedule per day, lowest bit first
                boolean[] selectedDays = new boolean[7];
                // Bit 0 goes to index 0, bit 1 to index 1 and so on. After the reversal, bit 6
                // (64) is Sunday, bit 5 (32) is Monday, and so on down to bit 0 (1) for Saturday,
                // so 127 means every day and 0 means no day.
                int wsE = weekSchedule;
                selectedDays[0] = (wsE & 1) == 1;
                int day = 1;
                while ((wsE = (wsE >> 1)) != 0) {
                    selectedDays[day] = (wsE & 1) == 1;
                    day++;
                }
                for (; day < 7; day++) {
                    selectedDays[day] = false;
                }
                // reverse the array
                int end = selectedDays.length - 1;
                int mid = selectedDays.length / 2;
                for (int i = 0; i < mid; i++, end--) {
                    boolean tmp = selectedDays[i];
                    selectedDays[i] = selectedDays[end];
                    selectedDays[end] = tmp;
                }
                Arrays.toString(selectedDays);

                Integer diff = null;
                boolean foundNext = false;
                // Scans forward from startFrom to Saturday, then wraps around from Sunday,
                // counting days in add. Example: weekSchedule 32 (Monday only) on a Wednesday
                // before the time. Indexes 3 to 6 fail (add reaches 4) and index 0 fails (add 5);
                // index 1 matches, so the alarm is set five days later, on Monday.
                for (int i = startFrom; i < 7; i++) {
                    if (selectedDays[i]) {
                        diff = add;
                        foundNext = true;
                        break;
                    } else add++;
                }
                // If today is the only selected day and its time has passed, the scan starts
                // tomorrow with add at 1 and wraps back to today with add at 7, which gives the
                // same day next week.
                if (!foundNext) {
                    for (int i = 0; i < startFrom; i++) {
                        if (selectedDays[i]) {
                            diff = add;
                            break;
                        } else add++;
                    }
                }

                if (diff != null) {
                    dt = next.plusDays(diff);
                } else {
                    dt = null;
                }
            } else if (repeatFrequency == 1) {
                // repeatFrequency by month
                try {
                    // withDayOfMonth throws when the day does not exist in this month.
                    next = next.withDayOfMonth((domSchedule));
                } catch (DateTimeException e) {
                    // the day does not exist in this month, eg. 30/feb/xxxx (30 feb)
                    if (domSchedule > 28) {
                        // A day above 28 falls back to this month's last day; for example, 31
                        // becomes 30 in April.
                        next = next.with(TemporalAdjusters.lastDayOfMonth());
                    }
                }
                // Example: day 31 on 28 February, after the time has passed. next moves to 28
                // March, and then min(31, 31) gives 31 March.
                if (next.isBefore(OffsetDateTime.now())) {
                    next = next.plusMonths(1);
                    // The next month may hold the day that this one lacked, eg. 30 after 28 feb.
                    next = next.withDayOfMonth(Math.min(domSchedule, next.toLocalDate().lengthOfMonth()));
                }
                dt = next;
            } else if (repeatFrequency == 2) {
                // repeatFrequency annually
                Date date = DateUtils2.parseDate(doySchedule);
                if (date == null) {
                    Timber.d("date %s", doySchedule);
                } else {
                    Instant instantOfDate = Instant.ofEpochMilli(date.getTime());
                    LocalDate localDate = OffsetDateTime.ofInstant(instantOfDate, ZoneId.systemDefault()).toLocalDate();
                    Pair<Integer, Integer> md = new Pair<>(localDate.getMonthValue(), localDate.getDayOfMonth());
                    try {
                        // withMonth alone keeps the date valid by lowering the day if needed, so
                        // only withDayOfMonth can throw here. For example, 29 February in a
                        // non-leap year throws and then becomes 28 February.
                        next = next.withMonth((md.first)).withDayOfMonth((md.second));
                    } catch (DateTimeException e) {
                        // the day does not exist in this month, eg. 30/feb/xxxx (30 feb)
                        if (md.second > 28) {
                            next = next.withMonth(md.first).with(TemporalAdjusters.lastDayOfMonth());
                        }
                    }
                    if (next.isBefore(OffsetDateTime.now())) {
                        // After a year is added, a clamped day comes back where it fits: a 29
                        // February date lands on 29 February in a leap year.
                        next = next.plusYears(1);
                        next = next.withDayOfMonth(Math.min(md.second, next.toLocalDate().lengthOfMonth()));
                    }
                    dt = next;
                }

            }
        } catch (Exception e) {
            // Any exception in the date math, such as a null domSchedule for the monthly rule, is
            // logged and leaves dt null.
            Timber.e(e, "%s %s %s", weekSchedule, domSchedule, doySchedule);
        }

        if (dt == null) {
            // nothing to process right now
            return;
        }

        dt.toString();

        // The offset in dt makes toEpochSecond an absolute time, which is converted to
        // milliseconds. RTC_WAKEUP wakes the device at that moment, and the AllowWhileIdle variant
        // lets the alarm fire during Doze.
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, (dt.toEpochSecond() * 1000L), alarmIntent);

    }

    /**
     * Posts one notification that opens PasswordActivity in a new task, marked as started from a
     * notification, with "e_bid" added when bookId is set. Posting again with the same
     * notificationId replaces the earlier notification.
     */
    public final void showNotification(Context context, int notificationId, String contentTitle, String contentText, String color, final Long bookId) {

        final Intent intent = new Intent(context, PasswordActivity.class);

        intent.putExtra("started_from", "notification");
        if (bookId != null) {
            final Long selectedBookId = JournalScreenActivity.selectedBookId;
            intent.putExtra("e_bid", bookId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        final int color_ = AppUtils.parseColorName(color);

        // Uses the channel id that ensureNotificationChannel wrote; "reminder_channel" applies
        // only when none was ever recorded.
        final String channelId = PreferenceManager.getDefaultSharedPreferences(context).getString("rem_chan_pref", "reminder_channel");

        final NotificationCompat.Builder notificationBuilderV = new NotificationCompat.Builder(context, channelId);

        boolean useReminderSound = false;

        // Below API 26 sound and vibration are set on each notification, from the same preferences
        // that the channel id encodes on later versions. From API 26 on, the channel decides.
        if (Build.VERSION.SDK_INT < 26) {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            final boolean useSound = sharedPreferences.getBoolean("daily_reminder_sound", true);
            final boolean vibrate = sharedPreferences.getBoolean("daily_reminder_vibrate", false);

            if (useSound) {
                final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) {
                    int mode = audioManager.getRingerMode();
                }
                // Sound plays only when the ringer is in normal mode, or when the audio service is
                // unavailable; silent and vibrate modes get no sound.
                if (audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                    useReminderSound = true;
                }
            }

            if (useReminderSound) {
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                notificationBuilderV.setSound(alarmSound);
            } else {
                notificationBuilderV.setSound(null);
            }

            if (vibrate) {
                notificationBuilderV.setVibrate(VIBRATION_PATTERN);
            } else {
                notificationBuilderV.setVibrate(null);
            }
        }

        notificationBuilderV.setColor(color_);
        notificationBuilderV.setSmallIcon(R.drawable.ic_dailydiary_notification);
        notificationBuilderV.setContentTitle(contentTitle);
        notificationBuilderV.setContentText(contentText);
        // Priority counts only below API 26; from API 26 on, the channel's importance applies.
        notificationBuilderV.setPriority(Notification.PRIORITY_DEFAULT);
        notificationBuilderV.setCategory("reminder");
        notificationBuilderV.setContentIntent(pendingIntent);
        notificationBuilderV.setVisibility(Notification.VISIBILITY_PUBLIC);
        notificationBuilderV.setAutoCancel(true);

        Notification notification = notificationBuilderV.build();

        NotificationManagerCompat.from(context).notify(notificationId, notification);

    }

    /**
     * Handles three kinds of broadcast. Boot completion and a change in the exact-alarm permission
     * only reschedule every stored reminder; any other broadcast is treated as a fired reminder,
     * described by its extras.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {

        intent.getAction();

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // boot completed, reschedule active alarms
            try {
                scheduleAllReminders(context);
            } catch (Exception e) {
                Timber.e(e, "an exception occurred while starting reminder on boot");
            }
            return;
        } else if ("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED".equals(intent.getAction())) {
            try {
                scheduleAllReminders(context);
            } catch (Exception e) {
                Timber.e(e, "an exception occurred while starting reminder on enable exact alarms");
            }
            return;
        }

        try {

            final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running while the notification is built and
            // posted, and it is released right after.
            final PowerManager.WakeLock wLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mirario:WAKE_TAG");

            int notificationId = intent.getIntExtra("notificationId", -1);
            String contentTitle = intent.getStringExtra("contentTitle");
            String contentText = intent.getStringExtra("contentText");
            String color = intent.getStringExtra("color");
            String templateName = intent.getStringExtra("templateName");
            // A missing bookId reads as -1 and becomes null, so showNotification adds no book id.
            Long bookId = intent.getLongExtra("bookId", -1);
            if (bookId == -1) {
                bookId = null;
            }

            // An alarm with no color extra stops here: it posts no notification and sets no next
            // alarm.
            if (color == null) {
                Timber.d("it was messed up, restart daily reminder");
                return;
            }

            wLock.acquire(10 * 60 * 60 * 1000L);
            showNotification(context, notificationId, contentTitle, contentText, color, bookId);
            wLock.release();

            // The notification has already been shown. The checks below only decide whether the
            // next occurrence can be scheduled, so a firing with a broken rule notifies once and
            // then stops.
            int hour = intent.getIntExtra("hourOfDay", -1);
            int minute = intent.getIntExtra("minute", -1);
            int weekSchedule = intent.getIntExtra("weekSchedule", -1);
            int requestCode = intent.getIntExtra("requestCode", -1);
            int repeatFrequency = intent.getIntExtra("repeatFrequency", 0);
            int domSchedule = intent.getIntExtra("domSchedule", -1);
            String doySchedule = intent.getStringExtra("doySchedule");

            if (hour == -1 || minute == -1 || requestCode == -1 || notificationId == -1) {
                Timber.d("hey, for some reason no hour and minute stored in intent %s %s", hour, minute);
                return; // cannot proceed
            } else if (repeatFrequency == 0 && weekSchedule == -1) {
                Timber.d("no weekSchedule");
                return;
            } else if (repeatFrequency == 1 && domSchedule == -1) {
                Timber.d("no domSchedule");
                return;
            } else if (repeatFrequency == 2 && doySchedule == null) {
                Timber.d("no doySchedule");
                return;
            }

            intent.getAction();
            intent.getExtras();

            // Passes back the same rule and request code, so the pending intent of the alarm that
            // fired is reused for the next occurrence.
            ReminderReceiver.scheduleReminder(context, hour, minute, weekSchedule, notificationId, requestCode, contentTitle, contentText, color, templateName, domSchedule, doySchedule, repeatFrequency, bookId);

        } catch (Exception e) {
            // Failures are logged with the action and extras instead of being thrown out of the
            // receiver.
            Timber.e(e, "error reminder %s, extras %s", intent.getAction(), intent.getExtras());
        }

    }
}
