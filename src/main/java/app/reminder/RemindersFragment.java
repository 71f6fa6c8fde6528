/*
 * Shows the user's daily reminders as a swipeable list and lets them add, edit and delete entries.
 * Adding starts at the floating button, goes through an optional message dialog, and reaches a
 * time picker whose target is this fragment. The picked time comes back in onActivityResult under
 * request code 2123 for a new reminder or 2124 for an edit; that method updates the list, saves it
 * and schedules the alarm. An edit in progress is tracked by the row position, the old alarm code
 * and the typed message, and these survive recreation through the saved instance state. Each
 * reminder is a triple of hour, minute and message, and its alarm is keyed by hour * 100 + minute.
 */
package app.reminder;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.crypto.AppUtils;
import app.crypto.Callback;
import app.crypto.PairComparator;
import app.crypto.Triple;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.settings.ReminderReceiver;

import logging.Logger;
import decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RemindersFragment extends Fragment {
    /**
     * Banner that takes the place of the add button once updateFabVisibility finds a non-premium
     * user with two or more reminders.
     */
    public LinearLayout premiumMessage;
    public FloatingActionButton fabMenu;
    public ReminderAdapter adapter;
    public static final int NO_POSITION = 0;
    public FirebaseAnalytics analytics;
    /**
     * Row being edited. It is set when the edit button is clicked and cleared after the edited
     * triple is stored; null means no edit is pending.
     */
    public Integer editingPosition;
    /**
     * Message typed in the dialog, read when the picked time arrives in onActivityResult. If it is
     * null there, the notification falls back to the default reminder text.
     */
    public String editingReminder;
    /**
     * Alarm code of the reminder before it was edited, so that alarm can be cancelled once the new
     * one is scheduled.
     */
    public Integer editingAlarmId;
    public ActivityResultLauncher<String> permissionLauncher;
    /**
     * Selects between the message dialog and the direct time picker, and removes the two-reminder
     * limit on the add button.
     */
    public boolean isPremium;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reminders, container, false);
        premiumMessage = view.findViewById(R.id.alarm_premium_message);
        fabMenu = view.findViewById(R.id.fab_menu);
        // The icon is tinted with the colour meant for text over the primary colour, so it stays
        // readable on the button.
        Drawable d = fabMenu.getDrawable();
        d.setTint(AppUtils.resolveThemeColor(R.attr.colorTextOverColorPrimary, getContext()));

        Activity activity = getActivity();
        fabMenu.setBackgroundColor(AppUtils.resolveThemeColor(android.R.attr.colorAccent, activity));
        fabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = activity;
                if (context != null) {
                    // On Android 12 and later, exact alarms need the user's permission. Without it
                    // the user only sees an explanation, and the editor does not open.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (!alarmManager.canScheduleExactAlarms()) {
                            FragmentActivity dialogActivity = getActivity();
                            AppUtils.showAlertDialogWithFontSize(dialogActivity, new AlertDialog.Builder(
                                    new ContextThemeWrapper(dialogActivity,
                                            AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, dialogActivity)))
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setMessage(getString(R.string.reminder_permission))
                                    .setPositiveButton(getString(R.string.ok), null)
                                    .create());
                            return;
                        }
                    }
                    // Request code 2123 marks a new reminder. The picker starts at 8:30, and the
                    // null message makes the dialog show the default reminder text.
                    showEditDialog(RemindersFragment.this, 2123, 8, 30, null);
                } else {
                    Logger.log("no activity");
                }
            }
        });

        // Stored reminders become the adapter's items list. Every later add, edit and delete
        // changes that list in place.
        List<Triple<Integer, Integer, String>> reminders = ReminderReceiver.loadReminders(activity);
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_reminders);
        // Fixed size is off because rows are added and removed while the list is on screen.
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(activity));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new ReminderAdapter(activity, reminders);
        mRecyclerView.setAdapter(adapter);

        SwipeActionHelper swipeActionHelper = new SwipeActionHelper(activity, mRecyclerView);
        DefaultRowOptions listener = new DefaultRowOptions();

        swipeActionHelper.swipeEnabled = true;
        swipeActionHelper.swipeActionListener = listener;
        // Views with these ids are the buttons revealed when a row is swiped; clicks on them reach
        // onItemClicked with the view's id.
        List<Integer> buttons = new ArrayList<>(Arrays.asList(R.id.delete_task, R.id.edit_task));
        swipeActionHelper.buttonIds = buttons;

        SwipeActionHelper.ItemClickListener clickListener = new SwipeActionHelper.ItemClickListener() {
            @Override
            public void onItemClicked(View v, int pos) {
                // A click past the last row is ignored.
                if (pos >= adapter.getItemCount()) return;
                switch (v.getId()) {
                    case R.id.delete_task: {
                        Triple<Integer, Integer, String> reminderToDelete =
                                adapter.items.get(pos);
                        // Cancels the alarm registered under the reminder's request code (hour *
                        // 100 + minute) before dropping the row.
                        ReminderReceiver.cancelAlarm(getActivity(), reminderToDelete.first * 100 + reminderToDelete.second);
                        // The row is removed, the view refreshed, and the list saved; saving also
                        // re-checks whether the add button may be shown.
                        adapter.items.remove(pos);
                        adapter.notifyDataSetChanged();
                        saveReminders(getActivity());
                        break;
                    }
                    case R.id.edit_task:
                        // The position is recorded before the dialog opens, so onActivityResult
                        // knows which row to replace when the new time arrives.
                        editingPosition = pos;
                        Triple<Integer, Integer, String> p = adapter.items.get(pos);
                        // The request code of the current reminder is kept so its alarm can be
                        // cancelled once the new time is picked.
                        editingAlarmId = p.first * 100 + p.second;
                        // Request code 2124 marks an edit. The picker and dialog open prefilled
                        // with the reminder's current time and message.
                        showEditDialog(RemindersFragment.this, 2124, p.first, p.second, p.third);
                        break;
                }
            }

            @Override
            public void onItemLongClicked(View v, int mPosition) {
            }
        };

        swipeActionHelper.clickEnabled = true;
        int currentRowFgId = swipeActionHelper.rowFgId;
        // A foreground id set earlier on the helper must match the one given here. Zero means none
        // has been set yet.
        if (currentRowFgId != 0 && R.id.rowFG != currentRowFgId) {
            throw new IllegalArgumentException("foregroundID does not match previously set ID");
        }
        swipeActionHelper.rowFgId = R.id.rowFG;
        swipeActionHelper.rowBgId = R.id.rowBG;
        swipeActionHelper.itemClickListener = clickListener;
        Activity helperActivity = swipeActionHelper.activity;
        // The host activity is told that a touch listener is attached, if it asks to be told.
        if (helperActivity instanceof SwipeActionHelper.TouchListenerHost) {
            ((SwipeActionHelper.TouchListenerHost) helperActivity).onTouchListenerAttached();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        swipeActionHelper.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The helper is registered for touches only after all of its ids and listeners are set.
        mRecyclerView.addOnItemTouchListener(swipeActionHelper);


        return view;
    }

    /**
     * Premium users first get a dialog for the reminder message, limited to 40 characters on two
     * lines. Pressing OK stores the text and runs the callback, which opens the time picker. Other
     * users go straight to the picker with no message step. The requestCode travels through the
     * callback, so the picker's result is later handled as an add (2123) or an edit (2124).
     */
    public static void showEditDialog(final RemindersFragment fragment, int requestCode,
                                      final int hour, final int minute, String message) {
        Callback callback = new ShowTimePickerCallback(fragment, hour, minute, requestCode);
        if (fragment.isPremium) {
            LinearLayout.LayoutParams vl = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            Context context = fragment.getContext();
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setPadding(10, 10, 10, 10);
            container.setFocusableInTouchMode(true);
            container.setClickable(true);
            container.setLayoutParams(vl);
            TextView messageV = new TextView(context);

            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            mParams.setMargins(10, 50, 0, 10);
            messageV.setText(R.string.enter_reminder_message);
            // Text sizes come from dimension resources in pixels, so both labels follow the
            // theme's item sizes.
            messageV.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimensionPixelSize(R.dimen.item_header_size));

            messageV.setTypeface(null,  Typeface.BOLD);

            messageV.setTextColor(AppUtils.resolveThemeColor(R.attr.colorText, context));
            messageV.setLayoutParams(mParams);

            LinearLayout.LayoutParams mParamsInstr = new LinearLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            mParamsInstr.setMargins(15,10, 0, 30);
            TextView messageInstr = new TextView(context);
            messageInstr.setText(R.string.enter_reminder_message_instr);
            messageInstr.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimensionPixelSize(R.dimen.text_item_size));

            messageInstr.setTextColor(AppUtils.resolveThemeColor(R.attr.colorSecondaryText, context));
            messageInstr.setLayoutParams(mParamsInstr);
            EditText finalInput = new EditText(fragment.getActivity());
            finalInput.setTextColor(AppUtils.resolveThemeColor(R.attr.colorSecondaryText, context));
            finalInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            finalInput.setMaxLines(2);
            finalInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
            // An edit passes the reminder's existing message. An add passes null and gets the
            // default reminder text instead.
            if (message != null) {
                finalInput.setText(message);
            } else {
                finalInput.setText(R.string.reminder_text);
            }
            container.addView(messageV);
            container.addView(messageInstr);
            container.addView(finalInput);
            // The form sits inside a scroll view, so it can still be reached on short screens or
            // when the keyboard is open.
            ScrollView scrollView = new ScrollView(context);
            scrollView.setNestedScrollingEnabled(true);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(fragment.getContext(),
                    AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, fragment.getContext())));
            scrollView.addView(container);
            alertDialog.setView(scrollView);
            // The dialog cannot be cancelled from outside, so it closes only through Cancel, which
            // just dismisses it, or OK, which goes on to the time picker.
            AlertDialog dialog = alertDialog.setCancelable(false)
                    .setNegativeButton(R.string.cancel, new DismissDialogListener())
                    .setPositiveButton(R.string.ok, new TextInputConfirmListener(fragment, finalInput, callback)).create();
            AppUtils.showAlertDialogWithFontSize(context, dialog);

        } else {// free version
            // Free version: no message is asked for, and the time picker opens at once.
            callback.onResult(null);
        }
    }


    /**
     * Non-premium users can keep at most two reminders. For example, with 2 items the button is
     * hidden and the banner shown, while with 1 item the button returns. saveReminders calls this
     * after every change.
     */
    public void updateFabVisibility() {
        if (!isPremium && adapter.getItemCount() >= 2) {
            fabMenu.hide();
            premiumMessage.setVisibility(View.VISIBLE);
        } else {
            fabMenu.show();
            premiumMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The time picker delivers here because this fragment is its target. The extras "hourOfDay"
     * and "minute" default to 8 and 0 if missing. Only 2123 and 2124 with a successful result are
     * handled.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if ((requestCode == 2123 ||  requestCode == 2124) && resultCode == Activity.RESULT_OK) {
            int hour = intent.getIntExtra("hourOfDay", 8);
            int minute = intent.getIntExtra("minute", 0);
            // The new triple carries the message typed in the dialog, which may be null.
            Triple<Integer, Integer, String> p = new Triple<>(hour, minute, editingReminder);
            if (requestCode == 2124) {
                // Without a recorded position nothing is replaced, but the list is still saved and
                // an alarm is still scheduled below.
                if  (editingPosition != null) {
                    adapter.items.set(editingPosition, p);
                    // After a replace or an add, the list is re-sorted with PairComparator, so row
                    // order follows that comparator rather than insertion order.
                    Collections.sort(adapter.items, new PairComparator());
                    adapter.notifyDataSetChanged();
                    editingPosition = null;
                }
            } else {
                adapter.items.add(p);
                Collections.sort(adapter.items, new PairComparator());
                adapter.notifyDataSetChanged();
            }
            // The list is persisted before analytics and scheduling, so a failure in those steps
            // does not lose the change.
            saveReminders(getActivity());
            // An analytics failure is only logged, so it cannot stop the reminder from being
            // scheduled.
            try {
                Bundle params = new Bundle();
                params.putInt("hour", hour);
                params.putInt("minute", minute);
                analytics.logEvent("ENABLE_REMINDER", params);
            } catch (Exception ignore) {
                Logger.logException(ignore);
            }
            Context context = getContext();
            String reminderText = context.getString(R.string.daily_reminder_title);
            String reminder = editingReminder;
            if (reminder == null) {
                reminder = context.getString(R.string.reminder_text);
            }
            String mainColor = AppUtils.toHexString(AppUtils.getPrimaryColor(context));
            // On an edit, the old alarm is cancelled first. For example, moving a reminder from
            // 8:30 to 9:15 cancels code 830 and then schedules 915.
            if (requestCode == 2124 && editingAlarmId != null) {
                ReminderReceiver.cancelAlarm(getActivity(), editingAlarmId);
                editingAlarmId = null;
            }
            // The request code is hour * 100 + minute. For example, 8:05 gives 805, and 12:30
            // gives 1230.
            Integer code = hour * 100 + minute;
            ReminderReceiver.scheduleReminder(getContext(),
                    hour, minute, 127,
                    code, code, reminderText, reminder, mainColor, null,
                            null, null, 0, null);
            // only for Android 33+
            if (Build.VERSION.SDK_INT >= 33) {
                // Notification permission is asked for only after a reminder is scheduled, so the
                // prompt appears when it is first needed.
                AppUtils.ensureNotificationPermission(getActivity(), permissionLauncher,
                        getString(R.string.reminder_permission));
            }
        }
    }

    /**
     * The permission launcher is registered here because AndroidX requires registration before the
     * fragment is started.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        analytics = FirebaseAnalytics.getInstance(context);
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), new ExactAlarmPermissionCallback());
    }

    /**
     * Restores the edit state that onSaveInstanceState stored as strings. A missing key leaves the
     * field null, meaning no edit is pending.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            String ep = savedInstanceState.getString("editingPosition");
            if (ep != null) {
                editingPosition = Integer.valueOf(ep);
            }
            String eaid = savedInstanceState.getString("editingAlarmId");
            if (eaid != null) {
                editingAlarmId = Integer.valueOf(eaid);
            }
            editingReminder = savedInstanceState.getString("editingReminder");
        }
    }

    /**
     * The integers are stored as strings only when non-null, so their absence on restore means
     * null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (editingPosition != null) {
            outState.putString("editingPosition", String.valueOf(editingPosition));
        }
        if (editingAlarmId != null) {
            outState.putString("editingAlarmId", String.valueOf(editingAlarmId));
        }
        outState.putString("editingReminder", editingReminder);
    }

    /**
     * Writes the whole list, serialized by ReminderReceiver, under "daily_reminders" in the
     * default shared preferences. The commit is synchronous. The add button's visibility is then
     * updated for the new count.
     */
    public void saveReminders(Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(
                android.preference.PreferenceManager.getDefaultSharedPreferencesName(context), 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("daily_reminders",
                ReminderReceiver.serializeReminders(adapter.items));
        editor.commit();
        updateFabVisibility();
    }
}
