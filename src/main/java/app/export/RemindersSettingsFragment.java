/*
 * Builds the reminders settings screen. It titles the action bar, loads the XML, wires click
 * listeners to the reminders, sound and vibrate rows, and keeps the reminders row's summary in
 * step with the saved reminders. The summary is set on creation and again when the activity
 * started with request code 14 returns. onAttach sets the analytics instance that logEvent uses.
 */
package app.export;

import timber.log.Timber;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import app.crypto.AppUtils;
import app.crypto.Triple;

import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.settings.ReminderReceiver;
import mirario.diary.journal.activity.settings.submenus.RemindersSettingsActivity;

import java.util.ArrayList;

public class RemindersSettingsFragment extends androidx.preference.PreferenceFragmentCompat {
    public FirebaseAnalytics analytics;

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The cast assumes the host is a RemindersSettingsActivity; any other host throws
            // ClassCastException.
            androidx.appcompat.app.ActionBar actionBar = ((RemindersSettingsActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                String currentTitle = getString(R.string.reminders);
                actionBar.setTitle(currentTitle);
            }
        }
        Context context = getContext();
        setPreferencesFromResource(R.xml.settings_menu_reminders, rootKey);

        Preference remindersPreference = findPreference("daily_reminders");
        remindersPreference.setOnPreferenceClickListener(new OpenRemindersClickListener(this));
        // Must run after the XML is loaded, since it looks up daily_reminders.
        updateReminderSummary();

        SwitchPreference switchPreference = (SwitchPreference) findPreference("daily_reminder_sound");
        switchPreference.setOnPreferenceClickListener(new ReminderSoundListener(this, context));

        switchPreference = (SwitchPreference) findPreference("daily_reminder_vibrate");
        switchPreference.setOnPreferenceClickListener(new ReminderVibrateListener(this, context));
    }

    /**
     * Every exception, including a null analytics field before onAttach, is caught and logged as a
     * warning, so callers never see a failure.
     */
    public final void logEvent(String eventName) {
        try {
            Bundle params = new Bundle();
            this.analytics.logEvent(eventName, params);
        } catch (Exception e) {
            Timber.w(e);
        }
    }

    /**
     * Picks one of three summaries. No reminders shows the default text. One reminder shows the
     * time label plus its first and second Triple values formatted by AppUtils.formatTime. Two or
     * more show the count and the reminders label, e.g. 3 followed by that label.
     */
    @SuppressWarnings("rawtypes")
    public final void updateReminderSummary() {
        Preference preference = findPreference("daily_reminders");
        ArrayList reminders = (ArrayList) ReminderReceiver.loadReminders(getContext());
        if (reminders.isEmpty()) {
            preference.setSummary(((Preference) preference).getContext().getString(R.string.preference_reminder_summary_default));
        } else if (reminders.size() == 1) {
            Triple reminder = (Triple) reminders.get(0);
            preference.setSummary(getString(R.string.reminder_summary_time) + " " + AppUtils.formatTime(getContext(), (Integer) reminder.first, (Integer) reminder.second));
        } else {
            preference.setSummary(reminders.size() + " " + getString(R.string.reminders));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and the superclass is not called.
        if (requestCode == 14) {
            updateReminderSummary();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
