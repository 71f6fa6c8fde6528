package app.export;

import android.content.Context;

import androidx.preference.Preference;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/*
 * Handles the Google sign in click
 */
public final class GoogleSignInClickListener implements Preference.d_2 {
    public final SyncSettingsFragment fragment;
    public final Context context;

    public GoogleSignInClickListener(SyncSettingsFragment fragment, Context context) {

        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public void a(Preference preference) {
        // A null context captured at construction makes the click a no-op.
        if (this.context == null) {
            return;
        }
        GoogleSignInAccount account = com.google.android.gms.auth.api.signin.a_2.a(context);
        // Sign-in starts only when no account is found. isAdded guards it, because
        // startActivityForResult throws on a detached fragment.
        if (account == null && this.fragment.isAdded()) {
            this.fragment.startActivityForResult(this.fragment.signInClient.b(), 15);
        }
    }
}
