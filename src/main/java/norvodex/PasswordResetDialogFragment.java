/*
 * Runs the password dialog in the screen-lock settings. onStart themes the dialog, shows the
 * password as plain text, pre-fills a saved reset question and replaces the positive button's
 * listener so that an empty password shows an error and the dialog stays open. On confirm,
 * onDialogClosed stores the trimmed reset question and answer (empty becomes null), turns on
 * require_password, ticks the settings switch and saves the password through the
 * SetPasswordPreference. On cancel it turns the switch off and removes the question or answer keys
 * whose fields are empty.
 */
package norvodex;

import timber.log.Timber;
import app.crypto.AppUtils;
import app.export.ScreenLockSettingsFragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import mirario.diary.journal.DiaryApplication;
import mirario.diary.journal.R;
import mirario.diary.journal.activity.password.SetPasswordPreference;

/**
 * Needs a ScreenLockSettingsFragment as target fragment and a SetPasswordPreference as its
 * preference, because onDialogClosed casts to both.
 */
public class PasswordResetDialogFragment extends PreferenceDialogFragmentCompat {

    // Called when the dialog closes: stores the reset question and answer, or turns the lock off again
    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            String pass = ((EditText) getDialog().findViewById(R.id.password)).getText().toString();
            String passwordResetQuestion = ((EditText) getDialog().findViewById(R.id.password_reset_question)).getText().toString().trim();
            String passwordResetAnswer = ((EditText) getDialog().findViewById(R.id.password_reset_answer)).getText().toString().trim();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
            // A null value removes the key, so an empty answer makes PasswordFragment's null check
            // hide the forgot-password link.
            editor.putString("pw_reset_q", passwordResetQuestion.equals("") ? null : passwordResetQuestion)
                  .putString("pw_reset_a", passwordResetAnswer.equals("") ? null : passwordResetAnswer);
            editor.putBoolean("require_password", true);
            // commit writes at once, so the stored flag is set before the switch and the password
            // are updated below.
            editor.commit();
            // The target's switch is updated directly so the visible settings row matches the
            // stored flag.
            TwoStatePreference requirePasswordPref = ((ScreenLockSettingsFragment) getTargetFragment()).passwordSwitch;
            if (requirePasswordPref != null) {
                requirePasswordPref.setChecked(true);
            } else {
                Timber.d("requirePasswordPref is null");
            }
            ((SetPasswordPreference) getPreference()).persistString(pass);
        } else {
            // Without a context the fragment is detached, so nothing is undone.
            if (getContext() == null) {
                return;
            }
            ((SwitchPreference) getPreference().getPreferenceManager().findPreference("require_password")).setChecked(false);
            // Cancelling keeps a saved question unless its field is empty.
            String passwordResetQuestion = ((EditText) getDialog().findViewById(R.id.password_reset_question)).getText().toString().trim();
            if (passwordResetQuestion.equals("")) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putString("pw_reset_q", null);
                editor.commit();
            }
            // onStart fills in only the question, so an untouched answer field is empty and
            // cancelling removes pw_reset_a unless something was typed into it.
            passwordResetQuestion = ((EditText) getDialog().findViewById(R.id.password_reset_answer)).getText().toString().trim();
            if (passwordResetQuestion.equals("")) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                editor.putString("pw_reset_a", null);
                editor.commit();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        // dark_mode is read from the default preferences to pick the dialog background.
        Context themeContext = getContext().getApplicationContext();
        DiaryApplication application = DiaryApplication.application;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(themeContext);
        if (sharedPreferences.getBoolean("dark_mode", false)) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.card_dark_background);
        } else {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.card_background);
        }
        ((EditText) getDialog().findViewById(R.id.password)).setTransformationMethod(null);

        ((TextView) getDialog().findViewById(R.id.password_reset_label)).setText(getString(R.string.forgot_password_question) + " (" + getString(R.string.optional) + ")");
        // A saved question is filled in so the user can keep it or edit it.
        EditText passwordResetQuestion = (EditText) getDialog().findViewById(R.id.password_reset_question);
        String questionText = sharedPreferences.getString("pw_reset_q", null);
        if (questionText != null) {
            passwordResetQuestion.setText(questionText);
        }
        passwordResetQuestion.setCompoundDrawablePadding(10);
        Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_item_size));
        positiveButton.setTextColor(AppUtils.getButtonTextColor(getContext()));
        // Replaces the default close-on-click behaviour: an empty password shows an error and
        // keeps the dialog open.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText password = (EditText) getDialog().findViewById(R.id.password);
                if (password.getText().toString().isEmpty()) {
                    password.setError(getString(R.string.password_empty_error));
                } else {
                    // Calling onClick before dismiss records BUTTON_POSITIVE, so onDialogClosed
                    // receives true when the dialog closes.
                    PasswordResetDialogFragment.this.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
                    PasswordResetDialogFragment.this.dismiss();
                }
            }
        });
        // The negative button keeps its default listener and is only styled here.
        Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_item_size));
        negativeButton.setTextColor(AppUtils.getButtonTextColor(getContext()));
    }
}
