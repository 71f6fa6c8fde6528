/*
 * Starts Google sign-in when the preference is clicked. With no context it does nothing. Otherwise
 * it launches the fragment's sign-in intent with request code 15, but only when no account is
 * signed in and the fragment is still added.
 */
package app.export;

import android.content.Context;

import androidx.preference.Preference;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/*
 * Handles the Google sign in click
 */
public final class GoogleSignInClickListener implements Preference.OnPreferenceClickListener {
    public final SyncSettingsFragment fragment;
    public final Context context;

    public GoogleSignInClickListener(SyncSettingsFragment fragment, Context context) {

        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (this.context == null) {
            return true;
        }
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null && this.fragment.isAdded()) {
            this.fragment.startActivityForResult(this.fragment.signInClient.getSignInIntent(), 15);
        }
        return true;
    }
}
