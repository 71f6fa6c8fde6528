/*
 * A dialog button handler that opens the premium screen.
 */
package app.journal.fragment;

import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import app.crypto.AppUtils;

public final class PremiumDialogClickListener implements DialogInterface.OnClickListener {
    public final FragmentActivity activity;

    public PremiumDialogClickListener(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A null activity makes the click do nothing.
        if (activity != null) {
            AppUtils.showPremium(activity);
        }
    }
}
