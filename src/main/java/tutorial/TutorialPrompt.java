package tutorial;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.billing.task.PromptAction;

/**
 * A short tutorial: one dialog a step, each explaining a part of the screen. The finish listener
 * is told when the last step is closed.
 */
public final class TutorialPrompt {

    /** Told when the tutorial has ended. */
    public interface FinishListener {
        void onFinish();
    }

    /** One step: the view it explains, its text, the text of its button and what the button does. */
    public static final class Step {
        public final View view;
        public final String text;
        public final String buttonText;
        public final PromptAction action;

        public Step(View view, String text, String buttonText, PromptAction action) {
            this.view = view;
            this.text = text;
            this.buttonText = buttonText;
            this.action = action;
        }
    }

    public final FragmentActivity activity;
    public final List<Step> steps = new ArrayList<>();
    public FinishListener finishListener;
    public PromptStyle style = new PromptStyle();

    public TutorialPrompt(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Steps whose view is not shown are left out. */
    public void addStep(View view, String text, String buttonText, PromptAction action) {
        if (view.isShown()) {
            steps.add(new Step(view, text, buttonText, action));
        }
    }

    public void show() {
        showStep(0);
    }

    public void showStep(final int index) {
        if (index >= steps.size()) {
            if (finishListener != null) {
                finishListener.onFinish();
            }
            return;
        }
        final Step step = steps.get(index);
        new AlertDialog.Builder(activity, style.dialogTheme)
                .setMessage(step.text)
                .setCancelable(false)
                .setPositiveButton(step.buttonText, (dialog, which) -> showStep(step.action.nextStep(index)))
                .show();
    }
}
