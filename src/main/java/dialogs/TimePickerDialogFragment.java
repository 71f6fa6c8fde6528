package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Pair;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.crypto.Callback;

/**
 * Lets the user pick a time of day, starting at the "hour" and "minute" arguments. The picked time
 * goes to listener as a Pair of hour and minute and, when a target fragment is set, to its
 * onActivityResult under the target request code with the extras "hourOfDay" and "minute".
 * Cancelling delivers nothing.
 */
public class TimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public Callback<Pair<Integer, Integer>> listener;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        Activity activity = requireActivity();
        return new TimePickerDialog(activity, this, args.getInt("hour"), args.getInt("minute"),
                DateFormat.is24HourFormat(activity));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            listener.onResult(new Pair<>(hourOfDay, minute));
        }
        Fragment target = getTargetFragment();
        if (target != null) {
            Intent result = new Intent();
            result.putExtra("hourOfDay", hourOfDay);
            result.putExtra("minute", minute);
            target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, result);
        }
    }
}
