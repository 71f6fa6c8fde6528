/*
 * Closes the dialog whose button was pressed, whatever the button index. The reminder message
 * dialog uses it for its cancel button.
 */
package app.reminder;

import android.content.DialogInterface;

public final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    public DismissDialogListener() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
