/*
 * Gates entry to the journal screen behind the stored password when the require_password
 * preference is on, and otherwise forwards straight to the journal. onCreateView connects a text
 * field and a PIN pad that share one field. Each edit compares that field with the stored
 * password, and on a match openJournal passes the launching intent's extras to startJournal, which
 * starts JournalScreenActivity and finishes the host activity. When fingerprints are allowed and
 * enrolled and the lock screen is secure, generateKey and initCipher prepare a keystore-backed
 * cipher for fingerprint authentication, whose success callback takes the same startJournal path.
 * A saved reset answer offers one more way in.
 */
package norvodex;

import timber.log.Timber;
import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.preference.PreferenceManager;

import app.crypto.AppUtils;
import app.crypto.Callback;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import mirario.diary.journal.R;
import mirario.diary.journal.activity.journal.JournalScreenActivity;
import mirario.diary.journal.activity.password.PasswordActivity;
import mirario.diary.journal.pinlockview.PinLockView;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import com.google.firebase.database.FirebaseDatabase;

/**
 * Must be hosted by a PasswordActivity, because openJournal and the fingerprint setup both cast
 * getActivity() to it.
 */
public class PasswordFragment extends Fragment {

    public static final int DEFAULT_ORDER_INDEX = 0;


    public PinLockView pinLockView;
    public EditText passwordField;
    public KeyStore keyStore;
    public FingerprintAuthCallback fingerprintCallback;
    public Cipher cipher;
    public FirebaseDatabase feedbackDatabase;
    public FirebaseAnalytics analytics;

    public PasswordFragment() {
        // Required empty public constructor
    }

    /**
     * Picks the input mode from the stored password. Digits only means the PIN pad is the input
     * and onResume keeps the soft keyboard hidden; any other character makes onCreateView show the
     * keyboard button and open the keyboard.
     */
    public final boolean isNumericPassword(final Context context) {
        String password = PreferenceManager.getDefaultSharedPreferences(context).getString("password", "");
        return TextUtils.isDigitsOnly(password);
    }

    /**
     * Generates an AES key under the alias dailydiary in the Android keystore, which can be used
     * only after user authentication. It also assigns the keyStore field, which initCipher reads,
     * so this method has to run before initCipher.
     */
    public final void generateKey() throws KeyGenerationException {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

            final KeyGenerator keyGenerator =  KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // The Android keystore is opened by loading with no stream or password; it has to be
            // loaded before keys are read from it.
            keyStore.load(null);

            // The CBC block mode and PKCS7 padding must match the AES/CBC/PKCS7Padding
            // transformation in initCipher, or cipher.init rejects the key; requiring user
            // authentication ties each use to an authenticated operation such as the fingerprint
            // CryptoObject.
            final KeyGenParameterSpec builder =
                    new KeyGenParameterSpec.Builder(
                        "dailydiary",
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                             .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                                     .setUserAuthenticationRequired(true)
                             .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                             .build();

            keyGenerator.init(builder);

            keyGenerator.generateKey();

        } catch (final KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            // Folds every checked keystore or generator failure into one exception type, so
            // onCreateView can log it and move on to initCipher.
            throw new KeyGenerationException(exc);
        }
    }

    /**
     * Returns true once the cipher is set up for encryption with the dailydiary key. It returns
     * false when the key has been permanently invalidated, so onCreateView skips fingerprint
     * unlock and leaves password entry. Other failures are rethrown unchecked and reach the
     * catch-all in onCreateView.
     */
    public final boolean initCipher() {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (final NoSuchAlgorithmException
                | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStore.load(null);
            // Android keystore entries carry no password, so null is passed.
            SecretKey key = (SecretKey) keyStore.getKey("dailydiary", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (final KeyStoreException
                | CertificateException
                | UnrecoverableKeyException
                | IOException
                | NoSuchAlgorithmException
                | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Starts JournalScreenActivity with the book id and finishes the password activity, so Back
     * does not lead back to the lock screen. With no date and the activity not the task root,
     * CLEAR_TOP with SINGLE_TOP reuses a journal screen already below and only the book id is
     * sent. Otherwise the date and template index go along too. Example: journalDate null and the
     * task root true takes the else branch and sends a null date with index -1.
     */
    public final void startJournal(PasswordActivity activity, String journalDate, final int templateOrderIndex, Long bookId) {
        if (activity != null) {
            if (journalDate == null && !activity.isTaskRoot()) {
                Intent intent = new Intent(activity.getApplicationContext(), JournalScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                intent.putExtra("e_bid", bookId);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity.getApplicationContext(), JournalScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                intent.putExtra("journalDate", journalDate);
                intent.putExtra("templateOrderIndex", templateOrderIndex);

                intent.putExtra("e_bid", bookId);
                activity.startActivity(intent);
            }
            // onStart checks isFinishing to avoid opening the journal a second time.
            activity.finish();
        } else {
            // A detached fragment has no activity, so only a log line is written and nothing
            // starts.
            Timber.d("activity null");
        }
    }

    /**
     * Forwards to startJournal with this fragment's host activity.
     */
    public final void openJournal(final String journalDate, final int templateOrderIndex, Long bookId) {
        startJournal((PasswordActivity) getActivity(), journalDate, templateOrderIndex, bookId);
    }

    /**
     * Gets the database instance once per fragment instance; any exception here is ignored so the
     * lock screen still shows.
     */
    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (feedbackDatabase == null) {
            try {
                feedbackDatabase = FirebaseDatabase.getInstance();
                feedbackDatabase.getReference();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final FragmentActivity activity = getActivity();
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        // The lock is off by default. When it is off, the journal opens at once and the inflated
        // layout is returned without any listeners.
        boolean requirePassword = sharedPref.getBoolean("require_password", false);



        View rootView = inflater.inflate(R.layout.password_screen, container, false);
        Intent intent = getActivity().getIntent();
        // A missing e_bid becomes -1; onStart and the fingerprint callback use the same fallback.
        final Long bookId = intent.getLongExtra("e_bid", -1L);
        if (!requirePassword) {
            openJournal(null, -1, bookId);
            return rootView;
        }

        passwordField =  rootView.findViewById(R.id.passwordEditText);

        // A non-numeric password needs the system keyboard, so the keyboard button is shown and
        // focus and the keyboard are requested at once; failures here are only logged.
        if (!isNumericPassword(activity)) {
            //show keyboard
            final View keyboard = rootView.findViewById(R.id.keyboard);
            keyboard.setVisibility(View.VISIBLE);
            keyboard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        passwordField.requestFocus();
                        AppUtils.showKeyboard(activity, passwordField);
                    } catch (Exception e) {
                        Timber.e(e, "show on click pass");
                    }
                }
            });
            try {
                passwordField.requestFocus();
                AppUtils.showKeyboard(activity, passwordField);
            } catch (Exception e) {
                Timber.e(e, "show on pass");
            }
        }

        // Read once here so that every unlock through the watcher forwards the same date and
        // template index.
        final String stringExtra = getActivity().getIntent().getStringExtra("journalDate");
        final int templateOrderIndex = getActivity().getIntent().getIntExtra("templateOrderIndex", -1);
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Mirrors each edit onto the PIN pad so both inputs show the same entry.
                pinLockView.syncText(s);
                String journalDate = stringExtra;

                // The stored password is read again on each edit, and the comparison is exact and
                // case-sensitive, so the journal opens on the keystroke that makes the text match
                // and no submit step is needed. Example: with 1234 stored, typing 1, 2 and 3 does
                // nothing and the fourth digit unlocks.
                final String password = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("password", "");
                if (passwordField.getText().toString().equals(password)) {
                    passwordField.getBackground().mutate().setColorFilter(
                            AppUtils.getAttrColor(R.attr.colorAccent, getActivity()), PorterDuff.Mode.SRC_ATOP);
                    openJournal(journalDate, templateOrderIndex, bookId);
                    AppUtils.logEvent(analytics, "UNLOCKED");
                }
            }
        });

        // The field starts tinted red and turns to the accent colour only on a match.
        passwordField.getBackground().mutate().setColorFilter(getResources().getColor(R.color.red), PorterDuff.Mode.SRC_ATOP);

        boolean darkMode = AppUtils.isDarkTheme(getActivity(), getActivity().getWindow());
        if (darkMode) {
            passwordField.setTextColor(AppUtils.getTextColor(getActivity()));
        }
        ((LinearLayout) rootView.findViewById(R.id.password_layout)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getActivity(), passwordField);
            }
        });
        // Connect the PIN pad to the password field
        pinLockView = rootView.findViewById(R.id.pin_lock_view);
        // Gives the PIN pad the shared field and syncs the field's current text, so the pad starts
        // from whatever the field already holds.
        pinLockView.editText = passwordField;
        pinLockView.syncText(passwordField.getText());
        // A number press on the pad hides the soft keyboard.
        pinLockView.setOnNumberClickCallback(new Callback<Void>() {
            @Override
            public void onResult(final Void result) {
                AppUtils.hideKeyboard(getActivity(), passwordField);
            }
        });
        if (darkMode) {
            pinLockView.setTextColor(AppUtils.getTextColor(getActivity()));
        } else {
            pinLockView.setTextColor(Color.DKGRAY);
        }
        try {
            // Fingerprint unlock is on unless allow_fingerprint was turned off. It is set up only
            // with detected hardware, a granted permission, at least one enrolled fingerprint and
            // a secure keyguard; an exception at any step leaves only password entry.
            boolean allowFinger = sharedPref.getBoolean("allow_fingerprint", true);
            if (allowFinger) {
                FingerprintManagerCompat hardwareManager = FingerprintManagerCompat.from(activity);
                if (hardwareManager != null && hardwareManager.isHardwareDetected()
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) == 0) {
                    FingerprintManagerCompat enrolledManager = FingerprintManagerCompat.from(activity);
                    if (enrolledManager != null && enrolledManager.hasEnrolledFingerprints()) {
                        // The biometric option is shown as soon as enrolled fingerprints exist,
                        // before the keyguard, key and cipher checks below.
                        pinLockView.setAllowBiometric(true);
                        final KeyguardManager keyguardManager =
                                (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
                        final FingerprintManager fingerprintManager =
                                (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);
                        // Keys that require user authentication can only be created while a secure
                        // lock screen is set, which is why this check comes first.
                        if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                            try {
                                // A failed key generation is only logged; initCipher then decides
                                // whether fingerprint authentication can start.
                                generateKey();
                            } catch (final KeyGenerationException e) {
                                Timber.e(e, "exception generating key");
                            }
                            // A false result leaves the screen on password entry only.
                            if (initCipher()) {
                                final FingerprintManager.CryptoObject cryptoObject =
                                        new FingerprintManager.CryptoObject(cipher);
                                final PasswordActivity passwordActivity = (PasswordActivity) getActivity();
                                // Reads the extras from the activity again when a fingerprint
                                // succeeds and then takes the same startJournal path as a typed
                                // password.
                                final Callback<Void> callback = new Callback<Void>() {
                                    @Override
                                    public void onResult(final Void result) {
                                        String journalDate = passwordActivity.getIntent().getStringExtra("journalDate");
                                        int templateOrderIndex = passwordActivity.getIntent().getIntExtra("templateOrderIndex", -1);
                                        Long bookId = passwordActivity.getIntent().getLongExtra("e_bid", -1L);
                                        startJournal(passwordActivity, journalDate, templateOrderIndex, bookId);
                                    }
                                };
                                fingerprintCallback = new FingerprintAuthCallback(passwordActivity);
                                fingerprintCallback.callback = callback;
                                // A new signal lets the callback stop listening after a success
                                // and lets onDestroy cancel a scan that is still waiting.
                                fingerprintCallback.cancellationSignal = new CancellationSignal();
                                if (ContextCompat.checkSelfPermission(fingerprintCallback.context, Manifest.permission.USE_FINGERPRINT) == 0) {
                                    // With flags 0 and a null handler, the callbacks are delivered
                                    // on the main thread.
                                    fingerprintManager.
                                            authenticate(cryptoObject, fingerprintCallback.cancellationSignal, 0 /* flags */, fingerprintCallback, null);
                                }
                            }

                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure in fingerprint setup is logged and the screen goes on to work by
            // password.
            Timber.e(e, "fingerprint");
        }
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The forgot-password link appears only when a reset answer has been saved (see
        // PasswordResetDialogFragment).
        final String passwordResetAnswer = preferences.getString("pw_reset_a", null);
        if (passwordResetAnswer != null) {
            final TextView forgotPasswordLink = rootView.findViewById(R.id.forgot_password_link);
            forgotPasswordLink.setVisibility(View.VISIBLE);
            forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The question is read when the link is tapped and set as the input hint only
                    // after show(), because the dialog's views exist only once it is shown.
                    final String passwordResetQuestion = preferences.getString("pw_reset_q", null);
                        final MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(getContext())
                            .setTitle(getString(R.string.forgot_password))
                            .setView(R.layout.forgot_password_layout)
                            .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final AlertDialog alertDialog = (AlertDialog) dialog;

                                    // android.R.id.text1 is looked up as the answer field inside
                                    // forgot_password_layout.
                                    TextView answerText = (TextView) alertDialog.findViewById(android.R.id.text1);
                                    // The answer is compared ignoring case. A match opens the
                                    // journal with no date and template -1, as when the lock is
                                    // off.
                                    if (passwordResetAnswer.equalsIgnoreCase(answerText.getText().toString())) {
                                        openJournal(null, -1, bookId);
                                    }
                                }
                            }) .setNegativeButton(getString(R.string.cancel), null);

                    final AlertDialog dialog = materialAlertDialogBuilder.create();
                    dialog.show();
                    if (passwordResetQuestion != null) {
                        ((TextInputLayout)dialog.findViewById(R.id.text_input_layout)).setHint(passwordResetQuestion);
                    }
                }
            });
        }
        // The text watcher reads this field when it logs the UNLOCKED event.
        analytics = FirebaseAnalytics.getInstance(getActivity());
        return  rootView;
    }

    /**
     * Cancels any fingerprint scan still pending so the sensor stops listening once the fragment
     * is gone. Cancelling a signal again after a success does nothing.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (fingerprintCallback != null) {
            try {
                if (fingerprintCallback.cancellationSignal != null) {
                    fingerprintCallback.cancellationSignal.cancel();
                }
            } catch (Exception ex) {
                Timber.e(ex, "fingerprint cancel");
            }
        }
    }

    @Override
    public final void onResume() {
        Activity activity = getActivity();
        // For a numeric password the PIN pad is the only input, so the window asks for the soft
        // keyboard to stay hidden.
        if (activity != null && isNumericPassword(getContext())) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onResume();
    }

    @Override
    public final void onStart() {
        super.onStart();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean requirePassword = sharedPreferences.getBoolean("require_password", false);
        Intent intent = getActivity().getIntent();
        // A missing e_bid falls back to -1, as in onCreateView.
        Long bookId = intent.getLongExtra("e_bid", -1L);
        // onCreateView has already opened the journal and finished this screen when it was created.
        if (!requirePassword && !getActivity().isFinishing()) {
            openJournal(null, -1, bookId);
        }
    }

    /**
     * Inner checked exception, so each caller of generateKey must handle a failed key setup.
     */
    public final class KeyGenerationException extends Exception {
        public KeyGenerationException(final Exception exc) {
            super(exc);
        }
    }

}
