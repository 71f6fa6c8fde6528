package app.journal;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import blocks.BlockView;
import blocks.TemplateBlockView;

/**
 * One day's row as built by the day mappers: an entry plus its template holders and markers.
 */
public final class JournalEntryGroup {
    public JournalEntry entry;
    public ArrayList markers;
    public ArrayList templates;

    /**
     * Sorts the stored list in place, so the field itself is reordered. Every holder needs a
     * non-null entryTemplate.displayOrder.
     */
    public final List<TemplateHolder> sortedTemplates() {
        Collections.sort(this.templates, new TemplateOrderComparator());
        return this.templates;
    }

    /**
     * Returns the date as bold text paired with a preview of the first block of the first sorted
     * template. When rawHtml is true the preview is the editor's raw HTML. Otherwise it is the item text
     * followed by that HTML reduced to plain text.
     */
    public final Pair buildPreview(Context context, boolean rawHtml) {
        LinearLayout linearLayout = new LinearLayout(context);
        String preview;
        SpannableStringBuilder bld = new SpannableStringBuilder();
        // Full weekday and month names in the device's default locale. The entry's date must be
        // non-null.
        String format = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault()).format(this.entry.date);
        bld.append((CharSequence) format);
        // StyleSpan(1) is Typeface.BOLD and 33 is SPAN_EXCLUSIVE_EXCLUSIVE, covering the whole
        // date string.
        bld.setSpan(new StyleSpan(1), 0, format.length(), 33);
        // Requires at least one template holding a single marker set, at least one item, and a
        // first user input. An empty list throws IndexOutOfBoundsException.
        BlockView blockView = sortedTemplates().get(0).singleTemplate().template.items2.items.get(0).createView(context, linearLayout, true);
        blockView.setInput(this.entry.userInputs.get(0).get(0));
        if (!rawHtml) {
            // The cast assumes the first item always builds a TemplateBlockView.
            TemplateBlockView view = (TemplateBlockView) blockView;
            StringBuilder textBuilder = new StringBuilder().append(view.getTemplateItem().text).append("\n");
            String html = view.editor.getHtml();
            // parse the HTML so that only its plain text is kept
            String text = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
            // Result layout is item text, a blank line, the plain text, then a trailing
            // newline.
            preview = textBuilder.append("\n").append(text).append("\n").toString();
        } else {
            // With rawHtml set, the HTML is returned without parsing.
            preview = ((TemplateBlockView) blockView).editor.getHtml();
        }
        return new Pair<>(bld, preview);
    }
}
