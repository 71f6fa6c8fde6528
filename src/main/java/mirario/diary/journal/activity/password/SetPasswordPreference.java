package mirario.diary.journal.activity.password;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

/**
 * Dialog preference for setting the password, shown with the set_password_dialog layout.
 */
public class SetPasswordPreference extends DialogPreference {
    public SetPasswordPreference(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.e0 = mirario.diary.journal.R.layout.set_password_dialog;
        L();
        K();
        this.b0 = null;
    }
}
