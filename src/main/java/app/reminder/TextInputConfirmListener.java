/*
 * Handles OK in the reminder message dialog. The typed text is copied into the fragment's
 * editingReminder, where onActivityResult later reads it; then the callback runs and opens the
 * time picker.
 */
package app.reminder;

import android.content.DialogInterface;
import android.widget.EditText;

import app.crypto.Callback;

public final class TextInputConfirmListener implements android.content.DialogInterface.OnClickListener {
    public final RemindersFragment fragment;
    public final EditText textInput;
    public final Callback callback;

    public TextInputConfirmListener(RemindersFragment fragment, EditText finalInput, Callback callback) {
        this.fragment = fragment;
        this.textInput = finalInput;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The text must be stored before the picker opens, because the picked time is combined
        // with it only when the result returns.
        fragment.editingReminder = textInput.getText().toString();
        // to show time picker dialog
        callback.onResult(null);
    }
}
