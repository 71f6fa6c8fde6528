/*
 * Opens the reminders activity when the preference is clicked, passing a recreate flag and the
 * settings activity's class name as extras.
 */
package app.export;

import android.content.Intent;

import androidx.preference.Preference;

import mirario.diary.journal.activity.reminder.RemindersActivity;
import mirario.diary.journal.activity.settings.SettingsActivity;

/*
 * Open the reminders page
 */
public final class OpenRemindersClickListener implements Preference.OnPreferenceClickListener {

    public final RemindersSettingsFragment fragment;

    public OpenRemindersClickListener(RemindersSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent i = new Intent(this.fragment.getActivity(), RemindersActivity.class);
        i.putExtra("recreate", true);
        i.putExtra("restorePreviousActivity", SettingsActivity.class.getName());
        // Request code 14 is the code the fragment's onActivityResult checks to refresh the
        // reminders summary when this activity returns.
        this.fragment.startActivityForResult(i, 14);
        return true;
    }
}
