package norvodex;

import timber.log.Timber;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

import app.crypto.Callback;

@TargetApi(Build.VERSION_CODES.M)
public final class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {
    public CancellationSignal cancellationSignal;
    public Context context;
    public Callback<Void> callback;

    public FingerprintAuthCallback(final Context context) {
        this.context = context;
    }

    // Called when an unrecoverable error has been encountered and the operation is complete.
    // No further callbacks will be made on this object.
    @Override
    public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
        switch (errMsgId) {
            // too many attempts, the sensor is locked for a while
            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
                Toast.makeText(context, errString, Toast.LENGTH_LONG).show();
                break;
            // hardware unavailable
            case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
                break;
            // operation canceled
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                break;
            // user pressed cancel
            case FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED:
                break;
            default:
                Timber.d("onAuthenticationError id %s, msg: %s", errMsgId, errString);
        }
    }

    // Called when a recoverable error has been encountered during authentication.
    // The help message provided when this method is called is intended to help the
    // user rectify the error.
    @Override
    public void onAuthenticationHelp(final int helpMsgId, final CharSequence helpString) {
        Toast.makeText(context, helpString, Toast.LENGTH_LONG).show();
    }

    // Called when a fingerprint is recognized.
    @Override
    public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {
        if (callback != null) {
            callback.onResult(null);
        }
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // happens when mismatch finger image is provided, can be ignored
    }
}
