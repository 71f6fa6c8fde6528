package blocks;

import android.content.Context;
import android.text.Html;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text field whose text is read and written as the HTML the entry editor stores.
 */
public final class HtmlEditText extends AppCompatEditText {

    public HtmlEditText(Context context) {
        super(context);
    }

    /** An empty field gives "". */
    public String getHtml() {
        return getText().length() == 0 ? "" : Html.toHtml(getText(), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }

    public void setHtml(String html) {
        setText(html == null ? "" : trimTrailing(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)));
    }

    // fromHtml ends a closed paragraph with line breaks that the user never typed
    private static CharSequence trimTrailing(CharSequence text) {
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return text.subSequence(0, end);
    }
}
