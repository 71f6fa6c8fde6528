package blocks;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.crypto.AppUtils;
import app.crypto.Callback;
import app.tags.TemplateItem;
import content.EntryContent;
import inputs.InputData;

/**
 * A "W" (write) item: its prompt above a field holding the written text. On a page for display
 * only, the field cannot be edited.
 */
public final class TemplateBlockView extends BlockView {
    public final TextView prompt;
    public final HtmlEditText editor;

    public TemplateBlockView(Context context, TemplateItem templateItem, ViewGroup parent, boolean isDisplayView) {
        super(context, templateItem);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        prompt = new TextView(context);
        prompt.setText(templateItem.text);
        // The free-write item has no prompt text.
        prompt.setVisibility(templateItem.text.isEmpty() ? View.GONE : View.VISIBLE);
        addView(prompt);
        editor = new HtmlEditText(context);
        editor.setMinLines(Math.max(1, templateItem.numLines));
        editor.setBackground(null);
        editor.setEnabled(!isDisplayView);
        // the writing font chosen in the settings; null keeps the system font
        editor.setTypeface(AppUtils.getInputFont(context).first);
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (inputCallback != null) {
                    inputCallback.onResult(Boolean.TRUE);
                }
            }
        });
        addView(editor);
    }

    /** The listener is told when the text field gains or loses focus. */
    public void setOnClickTexts(View.OnFocusChangeListener listener) {
        editor.setOnFocusChangeListener(listener);
    }

    @Override
    public InputData getInput() {
        return new EntryContent(editor.getHtml());
    }

    /** Showing a stored input is no change by the user, so the callback is not told of it. */
    @Override
    public void setInput(InputData input) {
        Callback<Boolean> callback = inputCallback;
        inputCallback = null;
        editor.setHtml(((EntryContent) input).html);
        inputCallback = callback;
    }
}
