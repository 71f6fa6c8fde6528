package mirario.diary.journal.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Bound service that exposes a stub authenticator, so the system can hold a sync account for this
 * app without any real credential handling.
 */
public class GenericAccountService extends Service {

    // Instance field that stores the authenticator object
    public Authenticator authenticator;

    @Override
    public void onCreate() {
        // onBind reads this field, so the authenticator must be built here; the framework always
        // calls onCreate before onBind.
        authenticator = new Authenticator(this);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    public static Account createAccount() {
        // Name and type are fixed, and Account equality uses name and type, so every call yields
        // an account equal to the last one and callers can rebuild it instead of storing it.
        return new Account("Account", "mirario.diary.journal.sync.account");
    }
    /*
     * Implement AbstractAccountAuthenticator and stub out all
     * of its methods
     */
    public final class Authenticator extends AbstractAccountAuthenticator {

        public Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            return null;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        // Editing properties is not supported
        @Override
        public Bundle editProperties(AccountAuthenticatorResponse r, String s) {
            // The remaining operations throw rather than return null, so any caller that reaches
            // them gets an exception.
            throw new UnsupportedOperationException();
        }

        // Getting an authentication token is not supported
        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse r, Account a, String s, Bundle bundle) {
            throw new UnsupportedOperationException();
        }

        // Getting a label for the auth token is not supported
        @Override
        public String getAuthTokenLabel(String s) {
            throw new UnsupportedOperationException();
        }

        // Updating user credentials is not supported
        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse r, Account a, String s, Bundle bundle) {
            throw new UnsupportedOperationException();
        }

        // Checking features for the account is not supported
        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse r, Account a, String[] strings) {
            throw new UnsupportedOperationException();
        }
    }
}
