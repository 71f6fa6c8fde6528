/*
 * Dialog preference that shows the set_password_dialog layout with the platform OK and Cancel
 * labels and no icon; persistString only calls the base method but is widened from protected to
 * public so other classes can call it.
 */
package mirario.diary.journal.activity.password;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class SetPasswordPreference extends DialogPreference {
    public SetPasswordPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setDialogLayoutResource(mirario.diary.journal.R.layout.set_password_dialog);
        setPositiveButtonText(android.R.string.ok);
        setNegativeButtonText(android.R.string.cancel);
        setDialogIcon(null);
    }

    /** Stores the password under this preference's key; the reset dialog calls it on OK. */
    @Override
    public boolean persistString(String value) {
        return super.persistString(value);
    }
}
