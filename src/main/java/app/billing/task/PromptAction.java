package app.billing.task;

/**
 * What the button of a tutorial step does: NEXT goes on to the following step, and after the last
 * one ends the tutorial; any other kind ends the tutorial at once.
 */
public final class PromptAction {

    public static final int NEXT = 11;

    public final int kind;

    public PromptAction(int kind) {
        this.kind = kind;
    }

    /** The step shown after the step at index; one past the last step ends the tutorial. */
    public int nextStep(int index) {
        return kind == NEXT ? index + 1 : Integer.MAX_VALUE;
    }
}
