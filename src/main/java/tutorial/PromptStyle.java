package tutorial;

/**
 * How a tutorial prompt looks: the theme of its dialogs, 0 for the activity's own.
 */
public final class PromptStyle {

    public int dialogTheme;
}
