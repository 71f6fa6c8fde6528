/*
 * Restarts the app process through ProcessPhoenix when the restart dialog's button is pressed; the
 * dialog and button arguments are ignored.
 */
package app.settings.export;

import android.content.DialogInterface;

import com.jakewharton.processphoenix.ProcessPhoenix;

public final class RestartClickListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;

    public RestartClickListener(SettingsFragment settingsFragment) {
        this.fragment = settingsFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProcessPhoenix.triggerRebirth(fragment.getContext().getApplicationContext());
    }
}
