package app.sync.drive;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Play services' token service, which this machine lacks: an OAuth token is handed
 * out only for the Google account that is signed in (see SyncTestHost.signIn).
 */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || !accountName.equals(account.getEmail())) {
            throw new GoogleAuthException("BadUsername");
        }
        return "token-" + accountName;
    }
}
