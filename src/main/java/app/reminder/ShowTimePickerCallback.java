/*
 * Opens the time picker for a reminder. When run, it puts the starting hour and minute into the
 * picker's arguments, makes the fragment the picker's target under the stored request code, and
 * shows it. The fragment later gets the chosen time in onActivityResult, where the code tells an
 * add (2123) from an edit (2124). The result is cast to Void, so only null is accepted.
 */
package app.reminder;

import android.os.Bundle;

import app.crypto.Callback;

import dialogs.TimePickerDialogFragment;

public final class ShowTimePickerCallback implements Callback {
    public final RemindersFragment fragment;
    public final int hour;
    public final int minute;
    public final int requestCode;

    @Override
    public final void onResult(Object result) {
        // noinspection unused
        Void unused = (Void) result;
        Bundle bundle = new Bundle();
        bundle.putInt("hour", this.hour);
        bundle.putInt("minute", this.minute);
        TimePickerDialogFragment timePickerDialogFragment = new TimePickerDialogFragment();
        timePickerDialogFragment.setArguments(bundle);
        // The target fragment and request code route the picker's result back to
        // RemindersFragment.onActivityResult.
        timePickerDialogFragment.setTargetFragment(this.fragment, this.requestCode);
        timePickerDialogFragment.show(this.fragment.getFragmentManager(), null);
    }

    public ShowTimePickerCallback(RemindersFragment remindersFragment, int hour, int minute, int requestCode) {
        this.fragment = remindersFragment;
        this.hour = hour;
        this.minute = minute;
        this.requestCode = requestCode;
    }
}
