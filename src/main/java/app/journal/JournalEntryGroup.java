package app.journal;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import htmldom.HtmlDocument;
import htmlparse.BuilderState;
import htmlparse.CharReader;
import htmlparse.HtmlBuilder;
import htmlparse.HtmlToken;
import htmlparse.HtmlTokenizer;
import htmlparse.ParseErrors;
import htmlparse.ParserOptions;
import htmlparser.HtmlParser;
import views.BlockView;
import views.TemplateBlockView;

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
     * template. When z is true the preview is the editor's raw HTML. Otherwise it is the item text
     * followed by that HTML reduced to plain text.
     */
    public final Pair buildPreview(Context context, boolean z) {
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
        BlockView blockView = sortedTemplates().get(0).singleMarkerSet().template.items2.items.get(0).createView(context, linearLayout, true);
        blockView.bind(this.entry.userInputs.get(0).get(0));
        if (!z) {
            // The cast assumes the first item always builds a TemplateBlockView.
            TemplateBlockView view = (TemplateBlockView) blockView;
            StringBuilder textBuilder = new StringBuilder().append(view.getTemplateItem().text).append("\n");
            String html = view.editor.getHtml();
            // parse the HTML so that only its plain text is kept
            HtmlBuilder htmlBuilder = new HtmlBuilder();
            StringReader reader = new StringReader(html);
            HtmlParser htmlParser = new HtmlParser(htmlBuilder);
            (htmlBuilder.document = new HtmlDocument()).parser = htmlParser;
            htmlBuilder.parser = htmlParser;
            htmlBuilder.options = (ParserOptions) htmlParser.options;
            htmlBuilder.input = new CharReader(reader, 32768);
            htmlBuilder.lastToken = null;
            htmlBuilder.tokenizer = new HtmlTokenizer(htmlBuilder.input, (ParseErrors) htmlParser.errors);
            htmlBuilder.openNodes = new ArrayList<>(32);
            htmlBuilder.baseUrl = "";
            htmlBuilder.mode = BuilderState.Initial;
            htmlBuilder.savedMode = null;
            htmlBuilder.baseUrlFromDocument = false;
            htmlBuilder.headNode = null;
            htmlBuilder.formNode = null;
            htmlBuilder.activeNodes = new ArrayList<>();
            htmlBuilder.pendingCells = new ArrayList<>();
            htmlBuilder.endTag = new HtmlToken.EndTag();
            htmlBuilder.framesetAllowed = true;
            htmlBuilder.fosterParenting = false;
            HtmlTokenizer tokenizer = htmlBuilder.tokenizer;
            // feed tokens to the builder until the closing token arrives
            while (true) {
                if (!tokenizer.tokenReady) {
                    tokenizer.state.read(tokenizer, tokenizer.input);
                    continue;
                }
                StringBuilder pendingChars = tokenizer.pendingChars;
                HtmlToken token;
                if (pendingChars.length() != 0) {
                    String chars = pendingChars.toString();
                    pendingChars.delete(0, pendingChars.length());
                    tokenizer.pendingText = null;
                    HtmlToken.Chars charToken = tokenizer.charToken;
                    token = charToken;
                    charToken.data = chars;
                } else {
                    String pendingText = tokenizer.pendingText;
                    if (pendingText != null) {
                        HtmlToken.Chars charToken = tokenizer.charToken;
                        charToken.data = pendingText;
                        tokenizer.pendingText = null;
                        token = charToken;
                    } else {
                        tokenizer.tokenReady = false;
                        token = tokenizer.readyToken;
                    }
                }
                htmlBuilder.process(token);
                // Token objects are reused across iterations, so each is reset once the builder
                // has processed it.
                token.reset();
                if (token.type == 6) {
                    CharReader input = htmlBuilder.input;
                    Reader source = input.source;
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException e) {
                            // closing a string reader is not expected to fail
                        } finally {
                            // Runs in finally so the buffers are dropped even if close throws.
                            input.source = null;
                            input.buffer = null;
                            input.cache = null;
                        }
                    }
                    htmlBuilder.input = null;
                    htmlBuilder.tokenizer = null;
                    htmlBuilder.openNodes = null;
                    String text = htmlBuilder.document.plainText();
                    // Result layout is item text, a blank line, the plain text, then a trailing
                    // newline.
                    preview = textBuilder.append("\n").append(text).append("\n").toString();
                    break;
                }
            }
        } else {
            // With z set, the HTML is returned without parsing.
            preview = ((TemplateBlockView) blockView).editor.getHtml();
        }
        return new Pair<>(bld, preview);
    }
}
