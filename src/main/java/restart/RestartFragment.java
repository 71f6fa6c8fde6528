/*
 * Shows a dialog saying the app must restart and, when its only button is pressed, restarts the
 * whole process through ProcessPhoenix.
 */
package restart;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jakewharton.processphoenix.ProcessPhoenix;

import mirario.diary.journal.R;

/**
 * Tells the user that the app must restart, and restarts its process on confirmation.
 */
public final class RestartFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelling off, neither the back key nor a touch outside closes the dialog, so the
        // restart button is the only way out.
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.restart_required)
                .setMessage(R.string.restart_description)
                .setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ProcessPhoenix.triggerRebirth(requireContext().getApplicationContext());
                    }
                })
                .create();
    }
}
