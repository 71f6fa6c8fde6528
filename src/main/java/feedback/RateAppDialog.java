/*
 * Asks the user to rate the app on a rating bar and branches on the score when Submit is pressed.
 * A rating of 4 or less opens a dialog offering to send feedback by email. A higher rating opens a
 * thank-you dialog that leads to the rating page. The rating dialog and both follow-ups are
 * non-cancelable, and each is built on a themed wrapper around the activity and shown through the
 * font-size helper.
 */
package feedback;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.crypto.AppUtils;

import mirario.diary.journal.R;
import mirario.diary.journal.common.BaseActivity;
import mirario.diary.journal.common.widgets.FlexibleRatingBar;

import logging.Logger;

public class RateAppDialog extends DialogFragment {

    public RateAppDialog() {
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Without an attached activity, no dialog is built and null is returned.
        final BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            Logger.log("no activity");
            return null;
        }
        // The alert theme is resolved from an attribute and applied through a wrapper context, not
        // by passing a theme to the builder.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, activity));
        final AlertDialog feedbackDialog = new AlertDialog.Builder(wrapper)
                .setCancelable(false)
                .setTitle(R.string.rate_this_app)
                .setView(R.layout.feedback_dialog_fragment)
                .setMessage(getString(R.string.how_rate))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismiss()).setPositiveButton(getString(R.string.submit), (dialog, which) -> {
            // The rating bar comes from the layout set on the rating dialog, which getDialog
            // returns while this fragment is showing it.
            FlexibleRatingBar fr = ((FlexibleRatingBar) getDialog().findViewById(R.id.feedback_rating));
            // Example: a rating of 4.0 takes the feedback branch, and 4.5 takes the rating branch.
            if (fr.getRating() <= 4.0f) {
                ContextThemeWrapper wrapper1 = new ContextThemeWrapper(activity, AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, activity));
                final AlertDialog thankuDialog = new AlertDialog.Builder(wrapper1)
                        .setTitle(R.string.feedback_title)
                        .setMessage(R.string.your_opinion)
                        .setCancelable(false)

                        .setNegativeButton(R.string.cancel, (dialog2, which2) -> dismiss()).setPositiveButton(R.string.nav_feedback, (dialog1, which1) -> {
                    // Hands off to the activity's email flow, then dismisses this fragment.
                    activity.sendFeedbackEmail();
                    dismiss();
                })
                        .create();
                thankuDialog.setCanceledOnTouchOutside(false);
                AppUtils.showAlertDialogWithFontSize(activity, thankuDialog);
            } else {
                final String message1 = getResources().getString(R.string.rate_message1);
                final String message2 = getResources().getString(R.string.rate_message2);
                final String message3 = getResources().getString(R.string.rate_thanks_advance);

                final AlertDialog day_thankuDialog = new AlertDialog.Builder(new ContextThemeWrapper(activity, AppUtils.resolveThemeValue(R.attr.otherAlertDialogTheme, activity)))
                        .setTitle(R.string.thank_you)
                        .setMessage(String.format("%s\n\n%s\n\n%s", message1, message2, message3))
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel, (dialog2, which2) -> dismiss()).setPositiveButton(R.string.rate_this_app, (dialog1, which1) -> {
                    activity.goToRate(null);
                    dismiss();
                })
                        .create();
                day_thankuDialog.setCanceledOnTouchOutside(false);
                AppUtils.showAlertDialogWithFontSize(activity, day_thankuDialog);
                // This fragment is dismissed at once, while the thank-you dialog, shown separately
                // through the activity, stays on screen.
                dismiss();
            }

        })
                .create();
        feedbackDialog.setCanceledOnTouchOutside(false);
        // The dialog is shown through the helper here, before it is returned to the fragment.
        AppUtils.showAlertDialogWithFontSize(activity, feedbackDialog);
        // The fragment sets its own cancelable flag on the dialog, which is true unless set here.
        setCancelable(false);
        return feedbackDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Resets the window to wrap its content on every resume.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The superclass writes into a throwaway bundle, so nothing lands in the real one.
        super.onSaveInstanceState(new Bundle());
    }

}
