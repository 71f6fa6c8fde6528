/*
 * Shows a frameless dialog where the user types feedback and an optional contact, then writes them
 * as one combined string to a new child under a feedback service reference. The layout is inflated
 * in onCreateView and wired in onViewCreated, and onResume sizes the window to its content. Field
 * text survives recreation through saved state. On first creation, fragment arguments under the
 * same keys can prefill the fields. Both buttons reset a feedback preference and close the dialog,
 * but only the positive one sends.
 */
package feedback;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.crypto.AppUtils;

import mirario.diary.journal.R;
import mirario.diary.journal.common.BaseActivity;
import mirario.diary.journal.common.BillingActivity;

import java.util.Locale;

import k8.ServiceClient;

import query.ServiceRequest;

import s8.PathValidator;

import logging.Logger;

public class FeedbackBadDialog extends DialogFragment {
    /**
     * Reads the feedback field through the dialog, so the dialog must already exist. Trimming
     * makes whitespace-only input count as empty.
     */
    public String feedbackText() {
        return ((EditText) getDialog().findViewById(R.id.feedback_edit_text)).getText().toString().trim();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME drops the platform frame, and the theme is resolved from an attribute
        // against the current context.
        setStyle(DialogFragment.STYLE_NO_FRAME, AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, getContext()));
    }

    @Override
    public void onResume() {
        super.onResume();
        Window w = getDialog().getWindow();
        if (w != null) {
            // Runs on every resume, so the window is reset to wrap its content each time the
            // fragment comes back.
            w.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text is saved untrimmed, under the same keys that onViewCreated reads back from
        // saved state or from the arguments.
        String text = ((EditText) getDialog().findViewById(R.id.feedback_edit_text)).getText().toString();
        outState.putString("feedback_bad_frag_text", text);
        String email = ((EditText) getDialog().findViewById(R.id.contact_edit_text)).getText().toString();
        outState.putString("feedback_bad_frag_email", email);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Dialog dialog = getDialog();
        // Back presses and outside touches cannot close the dialog, so it closes only through the
        // two buttons.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final Button negButton = (Button) view.findViewById(R.id.button_negative);
        negButton.setOnClickListener(v -> {
            AppUtils.resetFeedbackPref(getContext());
            dismiss();
        });

        final Button posButton = (Button) view.findViewById(R.id.button_positive);
        posButton.setOnClickListener(v -> {
            AppUtils.resetFeedbackPref(getContext());
            String text = feedbackText();
            // Empty input and the exact strings "text" or "Test" skip sending, but the dialog
            // still dismisses afterwards.
            if (!text.isEmpty() && !text.equals("text") && !text.equals("Test")) {
                EditText email = (EditText) getDialog().findViewById(R.id.contact_edit_text);
                String emailText = email.getText().toString().trim();
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity != null) {
                    try {
                        AppUtils.logFirebaseEventName(activity.firebaseAnalytics, "FEEDBACK");
                        ServiceClient client = activity.feedbackDatabase.getReference();

                        // The device string joins the literal prefix, the OS release, and the
                        // device, model and product names, separated by spaces.
                        String os = "1.4.0(16)" + Build.VERSION.RELEASE + " " + Build.DEVICE + " " + Build.MODEL + " " + Build.PRODUCT;
                        // push() creates a child with a generated key. If the key is null, nothing
                        // is sent.
                        String token = client.push().getKey();
                        if (token != null) {
                            String ts = AppUtils.getInstallDate(activity.getApplication());
                            String perr = BillingActivity.purchaseToken;
                            // The fields appear in a fixed order: e: contact, p: purchase token or
                            // empty, d: device string, i: install date, m: feedback text.
                            String postfix = "e: " + (emailText != null ? emailText : "(noemail)") + " p: " + (perr != null ? perr : "") + " d: " + os + " i: " + ts + " m: " + text;

                            // The key is checked as a root child path when the client scope is
                            // empty and as a general path otherwise. A failing check lands in the
                            // catch below.
                            if (client.scope.isEmpty()) {
                                PathValidator.checkRootChildPath(token);
                            } else {
                                PathValidator.checkPath(token);
                            }
                            // A request for the key is attached under the client's scope, and a
                            // new client on the same transport writes the combined string there.
                            ServiceRequest request = client.scope.attach(new ServiceRequest(token));
                            ServiceClient c1 = new ServiceClient(client.transport, request);
                            c1.setValue(postfix);
                        }
                    } catch (Exception ex) {
                        // Any failure while sending is logged together with the feedback text, and
                        // the dialog is still dismissed.
                        Logger.logException(ex, "exception submitting feedback %s", text);
                    }
                }
            }
            dismiss();
        });

        EditText feedback = (EditText) view.findViewById(R.id.feedback_edit_text);
        EditText contact = (EditText) view.findViewById(R.id.contact_edit_text);

        try {
            // Appends the email label to the prompt. Any failure while styling is logged rather
            // than stopping the dialog setup.
            TextView textView = (TextView) view.findViewById(R.id.feedback_better);
            String text = textView.getText() + " " + getResources().getString(R.string.email);
            textView.setText(String.format(Locale.ROOT, "%s", text));
            // Each field background is cast to a GradientDrawable and given a 3-pixel stroke in
            // the theme's text color.
            GradientDrawable gd = (GradientDrawable) feedback.getBackground();
            gd.setStroke(3, AppUtils.resolveThemeColor(R.attr.colorText, feedback.getContext()));
            gd = (GradientDrawable) contact.getBackground();
            gd.setStroke(3, AppUtils.resolveThemeColor(R.attr.colorText, contact.getContext()));
        } catch (Exception ex) {
            Logger.logException(ex, "baddialog");
        }

        // Saved state takes priority over arguments. A missing text key clears the feedback field,
        // while a missing email key leaves the contact field as inflated.
        if (savedInstanceState != null) {
            String value;
            value = savedInstanceState.getString("feedback_bad_frag_text", "");
            feedback.setText(value);
            value = savedInstanceState.getString("feedback_bad_frag_email", null);
            if (value != null) {
                contact.setText(value);
            }
        } else {
            Bundle args = getArguments();
            if (args != null) {
                String value;
                value = args.getString("feedback_bad_frag_text", "");
                feedback.setText(value);
                value = args.getString("feedback_bad_frag_email", null);
                if (value != null) {
                    contact.setText(value);
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_bad_dialog_fragment, container, false);
        return view;
    }
}
