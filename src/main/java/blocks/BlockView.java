package blocks;

import android.content.Context;
import android.widget.LinearLayout;

import app.crypto.Callback;
import app.tags.TemplateItem;
import inputs.InputData;

/**
 * The view of one item of a template on a card: it shows the item and holds what the user put
 * into it.
 */
public abstract class BlockView extends LinearLayout {
    public final TemplateItem templateItem;
    /** Told each time the user's input changes; null until a page sets it. */
    public Callback<Boolean> inputCallback;

    public BlockView(Context context, TemplateItem templateItem) {
        super(context);
        this.templateItem = templateItem;
        setOrientation(VERTICAL);
    }

    public final TemplateItem getTemplateItem() {
        return templateItem;
    }

    public final void setInputCallback(Callback<Boolean> callback) {
        this.inputCallback = callback;
    }

    /** What the user put in, in its stored form. */
    public abstract InputData getInput();

    /**
     * Shows a stored input.
     *
     * @throws ClassCastException when the input is of another item type
     */
    public abstract void setInput(InputData input);
}
