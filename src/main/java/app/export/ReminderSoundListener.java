package app.export;

import android.content.Context;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;

import mirario.diary.journal.activity.settings.ReminderReceiver;

/*
 * Set the reminder notification sound listener
 */
public final class ReminderSoundListener implements Preference.OnPreferenceClickListener {

    public final RemindersSettingsFragment fragment;
    public final Context context;

    public ReminderSoundListener(RemindersSettingsFragment fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The preference must be a SwitchPreference or the cast throws. The event name follows
        // isChecked().
        SwitchPreference sw = (SwitchPreference) preference;
        if (sw.isChecked()) {
            this.fragment.logEvent("ENABLE_REMINDER_SOUND");
        } else {
            this.fragment.logEvent("DISABLE_REMINDER_SOUND");
        }
        // This runs for both switch values, using the context captured when the listener was
        // built.
        ReminderReceiver.ensureNotificationChannel(this.context);
        return true;
    }
}
