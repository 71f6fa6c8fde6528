/*
 * Preference that opens the set_font_size_dialog layout with OK and Cancel buttons and no dialog
 * icon.
 */
package mirario.diary.journal.activity.settings.font;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

public class SetFontSizePreference extends DialogPreference {
	
	public SetFontSizePreference (Context context, AttributeSet attrs) {
		super(context, attrs);
		setDialogLayoutResource(mirario.diary.journal.R.layout.set_font_size_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
		setDialogIcon(null);		
	}
}
