/*
 * Supplies onboarding pages to a ViewPager, one per OnBoardingItem; the page at position 1 uses a
 * reminder layout whose card opens a time picker. The adapter holds the chosen reminder time in
 * reminderHour and reminderMinute. They start at 8:30, are replaced by the first saved reminder
 * when that page is built, and are updated by the picker callback. Picking a time cancels the
 * alarm for the old time, saves the new one as the only stored reminder, logs an event, schedules
 * the alarm and, on API 33 and above, asks for notification permission.
 */
package onboarding;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.preference.PreferenceManager;

import app.crypto.AppUtils;
import app.crypto.Callback;
import app.crypto.Triple;

import widget.CardItemView;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.onboard.OnBoardingActivity;
import mirario.diary.journal.activity.settings.ReminderReceiver;

import dialogs.TimePickerDialogFragment;

import logging.Logger;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public final class OnBoardingPagerAdapter extends PagerAdapter {
    /**
     * The click handler unboxes both fields, so they must hold values whenever the card is tapped.
     */
    public Integer reminderHour;          // hour or null
    public Integer reminderMinute;
    public OnBoardingActivity activity;
    public ArrayList<OnBoardingItem> items;
    public ActivityResultLauncher<String> permissionLauncher;

    public OnBoardingPagerAdapter(OnBoardingActivity activity,
                                  ArrayList<OnBoardingItem> items,
                                  ActivityResultLauncher<String> permissionLauncher) {
        reminderHour = 8;
        reminderMinute = 30;
        this.activity = activity;
        this.items = items;
        this.permissionLauncher = permissionLauncher;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so the key matches by identity.
        return view == object;
    }

    /**
     * Both layouts must contain iv_onboard, tv_header and tv_desc, since those views are filled
     * for every position after the branch.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (position == 1) {
            // Reminder intro page with time picker
            view = LayoutInflater.from(activity).inflate(R.layout.onboard_item_reminder, container, false);
            TextView timeTv = view.findViewById(R.id.ob_reminder_text);
            CardItemView timeCard = view.findViewById(R.id.ob_reminder_card);

            // Pre-load existing reminders if any
            List<Triple<Integer, Integer, String>> existing = ReminderReceiver.loadReminders(activity);

            // Receives a Pair of hour and minute from the dialog; a null pair does nothing. Any
            // exception thrown while saving or scheduling is logged and swallowed, so a picker
            // result cannot crash the page.
            Callback alarmCallback = new Callback() {
                @Override
                public void onResult(Object result) {
                    Pair<Integer, Integer> pair = (Pair<Integer, Integer>) result;
                    try {
                        if (pair != null) {
                            // This must run before the fields are overwritten, because the
                            // cancelled id is derived from the previously held time.
                            if (reminderHour != null) {
                                // The id is hour * 100 + minute: 8:30 gives 830 and 8:05 gives
                                // 805. It matches reminderId below.
                                ReminderReceiver.cancelAlarm(activity, reminderHour * 100 + reminderMinute);
                            }

                            int hours = pair.first;
                            int mins = pair.second;
                            reminderHour = hours;
                            reminderMinute = mins;
                            timeTv.setText(AppUtils.formatTime(activity, hours, mins));

                            String message = activity.getString(R.string.reminder_text);

                            // Save to SharedPreferences
                            android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                            // The list holds only the new time, so the saved string replaces any
                            // reminders stored earlier under daily_reminders.
                            ArrayList<Triple<Integer, Integer, String>> reminders = new ArrayList<Triple<Integer, Integer, String>>();
                            reminders.add(new Triple(hours, mins, message));
                            editor.putString("daily_reminders", ReminderReceiver.serializeReminders(reminders));
                            // Both values go through one editor, and commit writes them
                            // synchronously before the alarm is scheduled.
                            editor.putBoolean("daily_reminder_sound", true).commit();
                            
                            Bundle params = new Bundle();
                            params.putInt("hour", hours);
                            params.putInt("minute", mins);
                            AppUtils.logFirebaseEvent(activity, "ob_rem_add", params);
                            
                            // Schedule the alarm
                            String title = activity.getString(R.string.daily_reminder_title);
                            String primaryColor = AppUtils.toHexString(AppUtils.getPrimaryColor(activity));
                            int reminderId = hours * 100 + mins;
                            ReminderReceiver.scheduleReminder(activity, hours, mins, 0x7f, reminderId, reminderId, title, message, primaryColor, null, null, null, 0, null);
                            
                            // API 33 is where posting notifications needs a runtime permission, so
                            // older versions skip the request.
                            if (Build.VERSION.SDK_INT >= 33) {
                                AppUtils.ensureNotificationPermission(activity, permissionLauncher, activity.getString(R.string.reminder_permission));
                            }
                        }
                    } catch (Exception e) {
                        Logger.error(e, "on alarm callback");
                    }
                }
            };

            // Set initial time if there's existing reminder
            if (!existing.isEmpty()) {
                // Only the first saved reminder is shown, and it overrides the 8:30 defaults each
                // time this page is built.
                Triple<Integer, Integer, String> first = existing.get(0);
                reminderHour = first.first;
                reminderMinute = first.second;
                timeTv.setText(AppUtils.formatTime(activity, first.first, first.second));
            }

            // Card click opens time picker
            timeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.logFirebaseEvent(activity, "ob_rem_dlg_shw", null);
                    // The picker opens at the currently held time, 8:30 before any choice. The new
                    // dialog is kept on the activity, with alarmCallback as its listener.
                    int hour = reminderHour;
                    int minute = reminderMinute;
                    Bundle args = new Bundle();
                    args.putInt("hour", hour);
                    args.putInt("minute", minute);
                    activity.timePickerDialog = new TimePickerDialogFragment();
                    activity.timePickerDialog.setArguments(args);
                    TimePickerDialogFragment dialog = activity.timePickerDialog;
                    dialog.listener = alarmCallback;
                    dialog.show(activity.getSupportFragmentManager(), null);
                }
            });

        } else {
            // Standard onboarding page
            view = LayoutInflater.from(activity).inflate(R.layout.onboard_item, container, false);
        }

        OnBoardingItem item = items.get(position);

        ImageView icon = view.findViewById(R.id.iv_onboard);
        TextView title = view.findViewById(R.id.tv_header);
        TextView desc = view.findViewById(R.id.tv_desc);

        icon.setImageResource(item.iconRes);
        title.setText(item.title);
        desc.setText(item.description);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the inflated root returned by instantiateItem, which must be a ViewGroup
        // for this cast.
        container.removeView((ViewGroup) object);
    }
}
